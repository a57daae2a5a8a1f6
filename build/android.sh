#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ (their classes.jar and libs/*.jar onto the class
# path) and compiles the resources with Debian's aapt: R classes for the app and for each library
# package, and target/resources.ap_ (resources, manifest and assets) for Robolectric.
set -euo pipefail
mode=$1
T=$2
unpack() { # aar destination
  local aar=$1 dest=$2 tmp
  tmp=$T/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$tmp"; mkdir -p "$tmp" "$dest"
  unzip -qo "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'; done
  return 0
}
if [ "$mode" = test ]; then
  for aar in $T/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
  done
  exit 0
fi
fw=$3
res=(-S src/main/res); pkgs=()
for aar in $T/aars/*.aar; do
  unpack "$aar" $T/classes
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs+=("$p")
  fi
done
# Assets: the project's own, plus each font that Layers/TypefaceMap opens, as a copy of a font this
# machine has (Debian's DejaVu) under the given name.
rm -rf $T/assets; mkdir -p $T/assets $T/generated-sources/r
cp -r src/main/assets/. $T/assets/
dejavu=/usr/share/fonts/truetype/dejavu
for f in $(grep -oE '"[^"]+\.(ttf|otf|TTF)"' src/main/java/com/mibenex/blurphoto/blurpics/Layers/TypefaceMap.java | tr -d '"'); do
  case "$f" in *Bold*|*Black*|*Bol.*) cp $dejavu/DejaVuSans-Bold.ttf "$T/assets/$f";; *) cp $dejavu/DejaVuSans.ttf "$T/assets/$f";; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay "${res[@]}" -A $T/assets -M src/main/AndroidManifest.xml \
  -I "$fw" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
