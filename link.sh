#!/usr/bin/env bash
# Run by mvn: npm ci, unpacks the AARs (classes into target/classes), links all resources with aapt into
# target/resources.ap_ and R classes into target/gen. Arguments (stubs/release.sh) replace that output.
set -e
cd "$(dirname "$0")"
[ $# -gt 0 ] || npm ci --no-audit --no-fund
t=$PWD/target cap=$PWD/node_modules/@capacitor/android/capacitor/src/main res=() packages=()
for aar in "$t"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$t/classes"
    sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' "$dir"/res/values/*.xml 2>/dev/null || true
  fi
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$t/gen" "$t/test-classes/com/android/tools"
out=("$@")
[ $# -gt 0 ] || out=(-m -J "$t/gen" --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$cap/res" "${res[@]}" -A "$cap/assets" \
  -I /usr/share/android-framework-res/framework-res.apk "${out[@]}"
[ $# -gt 0 ] || echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
