#!/bin/bash
# Stand-in for comparerpd (not the real tool). Compares the stand-in repository -C with -G, which
# -P and -W must open. -O writes a CSV line for each object that -C adds (Created), changes
# (Changed) or lacks (Deleted) against -G, as NAME,CHANGE,TYPE,CATEGORY[,SETTINGS]; -D writes the
# patch that turns -G into -C: "+OBJECT" for each object to put, "-OBJECT" for each to take out.
. "$(dirname "$0")/common.sh"
check "$opt_C" "$opt_P"
check "$opt_G" "$opt_W"
changes=$(awk -F, 'FNR == 1 { file++; next } { key = $1 FS $2 FS $3 }
  file == 1 { current[key] = $0; next } { previous[key] = $0 }
  END { for (key in current) if (!(key in previous)) print "Created," current[key]
      else if (current[key] != previous[key]) print "Changed," current[key]
    for (key in previous) if (!(key in current)) print "Deleted," previous[key] }' "$opt_C" "$opt_G" | sort)
lines() { [ -z "$changes" ] || printf '%s\n' "$changes"; }
if [ -n "$opt_O" ]; then lines | sed -E 's/^([^,]*),([^,]*)/\2,\1/' > "$opt_O"; fi
if [ -n "$opt_D" ]; then lines | sed -E 's/^(Created|Changed),/+/; s/^Deleted,/-/' > "$opt_D"; fi
