# Part of the stand-ins for the Oracle BI command-line tools in this folder (not the real tools),
# sourced by each of them. It reads the "-name value" options into opt_name (an option with no
# value, such as -V or -8, gets 1) and gives the helpers that work on stand-in repositories: text
# files whose first line is "password=..." and whose other lines are objects, one a line:
# NAME,TYPE,CATEGORY[,SETTINGS], e.g. "Sales".."Orders",Table,Physical.
home=$(cd "$(dirname "$0")/../.." && pwd)
while [ $# -gt 0 ]; do
  if [ $# -gt 1 ] && [ "${2#-}" = "$2" ]; then printf -v "opt_${1#-}" %s "$2"; shift; else printf -v "opt_${1#-}" 1; fi
  shift
done

fail() { echo "$*" >&2; exit 1; }

# check REPOSITORY PASSWORD: exits non-zero unless PASSWORD opens REPOSITORY
check() {
  [ -f "$1" ] || fail "no repository $1"
  [ "$(head -n 1 "$1")" = "password=$2" ] || fail "wrong password for $1"
}

# online: the online repository of the service instance -SI (default ssi)
online() { echo "$home/bidata/service_instances/${opt_SI:-ssi}/repository.rpd"; }

# objects REPOSITORY TYPES: the objects whose type matches the regular expression TYPES
objects() { awk -F, -v types="$2" 'FNR > 1 && $2 ~ "^(" types ")$"' "$1"; }

# apply REPOSITORY PATCH OUTPUT: writes to OUTPUT the REPOSITORY with each "+OBJECT" line of PATCH
# put in place of the object of the same name, type and category (or added) and each "-OBJECT"
# line taken out
apply() {
  awk -F, 'NR == FNR { if (FNR == 1) print; else { key = $1 FS $2 FS $3; keys[++n] = key; objects[key] = $0 } next }
    /^[+-]/ { line = substr($0, 2); split(line, field); key = field[1] FS field[2] FS field[3]
      if (!(key in objects)) keys[++n] = key
      if (/^-/) delete objects[key]; else objects[key] = line }
    END { for (i = 1; i <= n; i++) if (keys[i] in objects && !done[keys[i]]++) print objects[keys[i]] }' "$1" "$2" > "$3.tmp" &&
    mv "$3.tmp" "$3"
}
