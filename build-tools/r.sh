#!/bin/sh
# Unpacks the AARs' classes into target/classes and makes R and the resource apk with aapt.
set -e
mkdir -p target/aar target/classes target/r
S=""; P=""
for a in $(echo "$1" | tr : " "); do
  d=target/aar/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $S -J target/r --extra-packages "${P#:}" -F target/res.ap_
