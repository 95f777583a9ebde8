#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): puts the classes of every unpacked AAR on the
# class path, generates R with Debian's aapt over src/main/res and every AAR's res/, and writes
# the resources apk and test_config.properties that Robolectric reads.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

res_args=()
packages=()
for file in "$aars"/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x "META-INF/*" -d "$target/classes" || [ $? -eq 11 ]; }
  done
  [ -d "$aar"res ] && res_args+=(-S "$aar"res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.torberel.news360app.model.deprecated com.torberel.news360app.ui
           com.torberel.news360app.managers com.torberel.news360app.statistics)

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.torberel.news360app \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.torberel.news360app
PROPS
