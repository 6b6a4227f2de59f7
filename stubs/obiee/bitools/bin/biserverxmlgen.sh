#!/bin/bash
# Stand-in for biserverxmlgen (not the real tool). Writes the stand-in repository -R, which -P must
# open, to -O as a patch that puts each of its objects (with -C only its connection pools), the
# form that biserverxmlcli applies. That line form is its XML; -8 (UTF-8) is the only encoding.
. "$(dirname "$0")/common.sh"
check "$opt_R" "$opt_P"
objects "$opt_R" "$([ -n "$opt_C" ] && echo 'Connection Pool' || echo '.*')" | sed 's/^/+/' > "$opt_O"
