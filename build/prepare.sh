#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $OUT/aar, puts their classes on the class path and links
# src/main/AndroidManifest.xml and src/main/res (with the AARs' resources) into one R per package.
set -euo pipefail
OUT=${1:-target}
BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$OUT/classes" "$OUT/aar-unpacked" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
res_args=()
unjar() { unzip -qo "$1" -d "$OUT/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
packages=com.jalvera.lib.common:com.jalvera.module.main:com.jalvera.module.fetal:com.jalvera.module.pressure:com.jalvera.module.ecg:com.jalvera.module.oxygen:com.jalvera.module.sugar
for aar in "$OUT"/aar/*.aar; do
  dir="$OUT/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unjar "$jar"; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
  -A "$BASE/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" --extra-packages "$packages"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_custom_package=com.jalvera.sq
PROPS
