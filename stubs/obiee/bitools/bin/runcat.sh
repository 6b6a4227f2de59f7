#!/bin/bash
# Stand-in for runcat (not the real tool), on a stand-in catalog: a folder of files, one object a
# file. A diff has a line for each change: "+PATH<TAB>CONTENT" puts an object, "-PATH" removes it.
#   -cmd createPatch -inputFile DIFF -outputFile PATCH [-production CATALOG]: PATCH is DIFF headed
#     by the catalog that it goes to, less the changes that CATALOG already holds
#   -cmd applyPatch -inputFile PATCH -outputFile OUT: makes the changes in that catalog (if any)
#     and lists them in OUT
#   -cmd delete -folder F, -cmd unarchive -folder F -inputFile TAR -acl ACL -overwrite all|none,
#     each with -offline CATALOG or -online URL -credentials FILE (FILE holds login= and pwd=; the
#     catalog is then the service instance's): removes F, or unpacks the tar archive into F.
#     ACL is not modelled here.
. "$(dirname "$0")/common.sh"
# held PATH CONTENT: the production catalog already holds that change
held() {
  local file="$opt_production/${1:1}"
  if [ "${1:0:1}" = - ]; then [ ! -e "$file" ]; else [ -f "$file" ] && [ "$(cat "$file")" = "$2" ]; fi
}
case $opt_cmd in
  createPatch)
    { echo "catalog=$opt_production"
      while IFS=$'\t' read -r path content; do
        [ -n "$opt_production" ] && held "$path" "$content" && continue
        printf '%s\t%s\n' "$path" "$content"
      done < "$opt_inputFile"; } > "$opt_outputFile" ;;
  applyPatch)
    { read -r header
      catalog=${header#catalog=}
      while IFS=$'\t' read -r path content; do
        file="$catalog/${path:1}"
        if [ -z "$catalog" ]; then :
        elif [ "${path:0:1}" = - ]; then rm -rf "$file"
        else mkdir -p "$(dirname "$file")" && printf '%s\n' "$content" > "$file"; fi
        echo "applied $path"
      done; } < "$opt_inputFile" > "$opt_outputFile" ;;
  delete|unarchive)
    if [ -n "$opt_online" ]; then
      grep -q '^login=' "$opt_credentials" && grep -q '^pwd=' "$opt_credentials" || fail "no login in $opt_credentials"
      catalog=$(dirname "$(online)")/catalog
    else
      catalog=$opt_offline
    fi
    folder="$catalog/$opt_folder"
    if [ "$opt_cmd" = delete ]; then rm -rf "$folder"
    else mkdir -p "$folder" && tar -xf "$opt_inputFile" -C "$folder" $([ "$opt_overwrite" = none ] && echo --skip-old-files); fi ;;
  *) fail "unknown command $opt_cmd" ;;
esac
