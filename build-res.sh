#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs Debian's aapt to make R (called by Maven in generate-sources).
set -euo pipefail
out="$1"; top="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/exploded"
res_args=(-S "$top/src/main/res"); pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/exploded/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
# the committed Manifest.java is the class that aapt writes for the app's <permission>
rm -f "$out/generated-sources/r/com/evvenex/dating/Manifest.java"
if [ -f "$out/test-aars/monitor.aar" ]; then unzip -p "$out/test-aars/monitor.aar" classes.jar > "$out/test-aars/monitor.jar"; fi
