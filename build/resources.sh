#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes) and runs aapt to write R and the .ap_.
set -e
cd "$(dirname "$0")/.."
T="${1:-target}"
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
res="" pkgs=""
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
pkgs="com.elnotia.uipickview$pkgs"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" $assets -F $T/yuntie.ap_
rm -f $T/generated-sources/r/com/melberix/yuntie/Manifest.java   # the app keeps its own Manifest class
B=$(pwd)
{ echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$(cd $T && pwd)/yuntie.ap_"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$B/src/main/assets"; fi; } > $T/test-classes/com/android/tools/test_config.properties
