#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to
# target/aar-files:
#  - unpacks each AAR into target/aar/<name> (Robolectric's own AARs: their classes into
#    target/test-classes);
#  - puts each AAR's classes.jar and libs/*.jar onto the class path (target/classes);
#  - runs Debian's aapt once over the app's res/ and every AAR's res/, which writes R for the app,
#    for com.welbefen.kit and for each library package, and the resource package Robolectric reads;
#  - writes com/android/tools/test_config.properties, which tells Robolectric where those are.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"

stamp=$aars/.unpacked
if [ ! -f "$stamp" ]; then
  for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$aars/$name"
    unzip -qo "$aar" -d "$aars/$name"
  done
  for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$classes"
  done
  # Cordova's classes extend and name androidx's AppCompatActivity. androidx appcompat can't live
  # beside appcompat-v7 here: both define the same resource names (abc_* layouts, Theme.AppCompat,
  # the AppCompatTheme attributes, which Debian's aapt also rejects as defined twice), and in the
  # one resource table aapt makes, one flavour's layouts win, whose widget classes the other's
  # AppCompatDelegate can't cast. So, as Jetifier does the other way round, Cordova's classes are
  # pointed at appcompat-v7's AppCompatActivity, which has every member they call.
  # The kit's web screens were written for a Cordova with a few more members on CordovaActivity:
  # Cordova's own class is renamed CordovaActivityBase, and stubs/android's CordovaActivity (the
  # kit's additions) extends it.
  java "$base/tools/ClassRename.java" "$classes" org/apache/cordova \
    androidx/appcompat/app/AppCompatActivity=android/support/v7/app/AppCompatActivity \
    org/apache/cordova/CordovaActivity=org/apache/cordova/CordovaActivityBase
  # Robolectric's own AARs go onto the test class path only.
  for aar in "$target"/aar-test-files/*.aar; do
    [ -f "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$aars/test"
    unzip -qo "$aars/test/classes.jar" -d "$target/test-classes"
  done
  touch "$stamp"
fi

res_args=(-S "$base/src/main/res")
packages=com.welbefen.kit
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -F "$target/resources.ap_" \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" -I "$framework"
# The app's Manifest class (its permission names) is one of the project's own files.
rm -f "$gen/com/garvanix/office/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.garvanix.office
EOF
