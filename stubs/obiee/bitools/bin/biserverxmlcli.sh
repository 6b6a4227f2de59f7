#!/bin/bash
# Stand-in for biserverxmlcli (not the real tool). Applies the patch -I to the online repository,
# which -R must open; -U and -P, the administrator's login, are not checked here.
. "$(dirname "$0")/common.sh"
repository=$(online)
check "$repository" "$opt_R"
apply "$repository" "$opt_I" "$repository"
