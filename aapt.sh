#!/bin/bash
# Makes R for the app and its AAR packages, the resource package Robolectric reads, and unzips
# the AARs' classes (Maven puts no AAR on a class path). Run by Maven in generate-sources.
set -e
T=target
mkdir -p $T/generated-sources/r
for a in $T/aar/*.aar; do d=${a%.aar}; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a) classes.jar "res/*" AndroidManifest.xml 2>/dev/null || true); done
RES=""; PKGS=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES --extra-packages ${PKGS#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zaldevik.appzakas
P
mkdir -p $T/classes; for j in $T/aar/*/classes.jar; do (cd $T/classes && unzip -qo ../../$j -x 'META-INF/*'); done
