#!/bin/sh
# Puts the AARs that maven-dependency-plugin copied to <build dir>/aar/<scope>/ on the class path
# (classes.jar -> classes, or test-classes for test scope) and runs aapt: resources.ap_ for
# Robolectric, R.java for the app, the SDK and every library with resources.
set -e
T=${1:-target}; S=; P=com.ixranor.android
for a in $T/aar/*/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  out=$T/classes; case $a in $T/aar/test/*) out=$T/test-classes ;; esac
  mkdir -p $out
  for j in "$d"/classes.jar "$d"/libs/*.jar; do  # exit 11: the jar held nothing but META-INF
    if [ -f "$j" ]; then unzip -qqo "$j" -x 'META-INF/*' -d $out 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"; fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$P"
