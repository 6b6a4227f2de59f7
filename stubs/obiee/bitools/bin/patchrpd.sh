#!/bin/bash
# Stand-in for patchrpd (not the real tool). Applies the patch -I (as comparerpd -D writes it) to
# the stand-in repository -C, whose original is -G; -p and -Q must open them. Writes the result to
# -O and, with -D, a decision line for each patch line: "MODE,applied,LINE" for mode -M.
. "$(dirname "$0")/common.sh"
check "$opt_C" "$opt_p"
check "$opt_G" "$opt_Q"
apply "$opt_C" "$opt_I" "$opt_O"
if [ -n "$opt_D" ]; then sed "s/^/${opt_M},applied,/" "$opt_I" > "$opt_D"; fi
