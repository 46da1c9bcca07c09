#!/bin/sh
# Maven's initialize phase, after every AAR was copied to target/aar/: AAR classes into target/classes,
# app, stand-in (stubs/res, package com.qq.e) and library res linked by aapt, R compiled, Robolectric's config.
set -e
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get install -y -q aapt android-framework-res >/dev/null || { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
fi
T=$PWD/target
mkdir -p $T/classes $T/r-src $T/test-classes/com/android/tools
RES="-S src/main/res -S stubs/res"; PKGS="com.qq.e"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  # aapt2-only syntax that aapt 10 rejects: <id name=..> and a format on an android: attr in a styleable
  [ -d $d/res ] && find $d/res -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d $d/res ] && RES="$RES -S $d/res"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
# aapt 10 wants an @id declared before use (aapt2 does not): declare every @id/x that res uses
mkdir -p $T/ids/values
{ echo '<resources>'; grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sort -u |
  sed 's#@id/\(.*\)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $T/ids/values/ids.xml
RES="$RES -S $T/ids"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW $RES \
  --extra-packages "$PKGS" -J $T/r-src -F $T/resources.apk
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
P
