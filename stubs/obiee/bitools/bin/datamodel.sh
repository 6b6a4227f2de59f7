#!/bin/bash
# Stand-in for datamodel (not the real tool). Works on the online repository of the service
# instance -SI; -U and -P, the administrator's login, are not checked here.
#   downloadrpd -O FILE -W PASSWORD   copies the repository, which PASSWORD must open, to FILE
#   uploadrpd -I FILE -W PASSWORD     puts FILE, which PASSWORD must open, in its place
#   listconnpool -O FILE [-V]         writes its connection pools (and variables with -V) to FILE
#   listvar -O FILE                   writes its variables to FILE
#   updateconnpool -C FILE, updatevar -C FILE: puts each object of FILE in place of its namesake
command=$1
shift
. "$(dirname "$0")/common.sh"
repository=$(online)
case $command in
  downloadrpd) check "$repository" "$opt_W" && cp "$repository" "$opt_O" ;;
  uploadrpd) check "$opt_I" "$opt_W" && cp "$opt_I" "$repository" ;;
  listconnpool) objects "$repository" "Connection Pool${opt_V:+|Variable}" > "$opt_O" ;;
  listvar) objects "$repository" Variable > "$opt_O" ;;
  updateconnpool|updatevar) apply "$repository" <(sed 's/^/+/' "$opt_C") "$repository" ;;
  *) fail "unknown command $command" ;;
esac
