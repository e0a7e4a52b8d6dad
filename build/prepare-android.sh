#!/usr/bin/env bash
# Build step between dependency resolution and compilation (called by pom.xml, phase generate-sources):
# 1. copies src/main/java to <target>/src-filtered, leaving out the files listed in build/excluded-files.txt
#    (files that do not compile yet; README lists them);
# 2. unpacks every AAR that pom.xml copied to <target>/aars and merges its classes (classes.jar and libs/*.jar)
#    into <target>/aar-classes.jar (for kotlinc) and <target>/classes (for javac and the tests);
# 3. links src/main/res with every AAR's res/ using aapt against Debian's framework-res.apk, writing R.java for the
#    app and for each library package, and the resource APK that Robolectric loads (test_config.properties), with
#    src/main/assets and every AAR's assets/ in it.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/src-filtered" && mkdir -p "$target/src-filtered"
cp -r "$root/src/main/java/." "$target/src-filtered/"
while read -r f; do
  f=${f%%#*}; f=${f//[[:space:]]/}
  [ -n "$f" ] && rm -f "$target/src-filtered/$f"
done < "$root/build/excluded-files.txt"

mkdir -p "$target/aar-classes"
res_args=() packages=()
for file in "$target"/aars/*.aar; do
  aar="$target/aar/$(basename "$file" .aar)/"
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
done
for aar in "$target"/aar/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
  done
  if [ -d "$aar/res" ] && [ -f "$aar/AndroidManifest.xml" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/aar-classes/META-INF"
jar cfM "$target/aar-classes.jar" -C "$target/aar-classes" .
mkdir -p "$target/classes" && cp -r "$target/aar-classes/." "$target/classes/"

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
rm -rf "$target/assets" && mkdir -p "$target/assets"
for dir in "$target"/aar/*/assets "$root/src/main/assets"; do
  [ -d "$dir" ] && cp -r "$dir/." "$target/assets/"
done
assets=(-A "$target/assets")
aapt package -f --auto-add-overlay --no-crunch -m -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.prirera.interact
PROPS
