#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# has put every AAR into target/aars. Unpacks AAR classes into target/classes, rewrites AAR resources
# for Debian's aapt (v1), links all resources against Debian's framework-res.apk, generates R classes
# for the app and every library package, and points Robolectric at the linked resources.
set -e
PKG=org.ralnerel.mangareader
T=$(realpath -m "${1:-target}"); mkdir -p $T/classes $T/generated-sources/r
for f in $T/aars/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -qo ../../aars/$n.aar classes.jar "res/*" AndroidManifest.xml 2>/dev/null || true); done
for d in $T/aar/*/; do [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo $d/classes.jar); done
python3 "$(dirname "$0")/prep-aar-res.py" $T/aar $T/aar-res
S=""; P=""
for d in $T/aar/*/; do n=$(basename $d); [ -d $T/aar-res/$n ] && S="$S -S $T/aar-res/$n"; pk=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pk"; done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# aapt drops android:lStar (API 31; the framework-res is API 29); androidx.core reads this field
find $T/generated-sources/r -name R.java -exec sed -i -E 's/(public static final int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/' {} +
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$T/resources.ap_" "$PKG" > $T/test-classes/com/android/tools/test_config.properties
