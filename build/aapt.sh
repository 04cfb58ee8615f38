#!/usr/bin/env bash
# Packages res/ with aapt so that every resource keeps the id the given R.java holds:
# public ids are written from R.java for the names res/ defines (all ids are defined as items),
# then aapt writes com.melmenia.ycb.lib.R and target/resources.ap_.
set -euo pipefail
framework=$1
rjava=src/main/java/com/garrolio/driver/R.java
rm -rf target/res target/generated-sources/r
mkdir -p target/generated-sources/r
cp -r res target/res
# names res/ defines, as "type name"
{
  for d in target/res/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do n=$(basename "$f"); echo "$t ${n%%.*}"; done
  done
  cat target/res/values*/*.xml | grep -oE '<(string|color|dimen|style|string-array|integer-array|array|attr|drawable|item type="[a-z]+") name="[A-Za-z0-9_.]+"' |
    sed -E 's/<item type="([a-z]+)"/<\1/; s/<(string-array|integer-array)/<array/; s/^<([a-z]+) name="([^"]+)"/\1 \2/; s/\./_/g'
} | sort -u > target/res-names.txt
out=target/res/values/public.xml
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -v names=target/res-names.txt '
    BEGIN { while ((getline l < names) > 0) have[l] = 1 }
    /public static final class [a-z]+ \{/ { type = $5 }
    /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ && type != "styleable" {
      name = $5; val = $7; sub(/;/, "", val)
      if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", name
      if (type == "id" || have[type " " name]) printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, val
    }' "$rjava"
  echo '</resources>'
} > "$out"
assets=(); [ -d assets ] && assets=(-A assets)
aapt package -f -m -M AndroidManifest.xml -S target/res "${assets[@]}" -I "$framework" \
  -J target/generated-sources/r --custom-package com.melmenia.ycb.lib -F target/resources.ap_
