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
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$top/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
# the committed Manifest.java is the class that aapt writes for the app's <permission>
rm -f "$out/generated-sources/r/com/evvenex/dating/Manifest.java"
if [ -f "$out/test-aars/monitor.aar" ]; then unzip -p "$out/test-aars/monitor.aar" classes.jar > "$out/test-aars/monitor.jar"; fi
# TLS key of the replacement server in stubs/server, and the trust store the test JVM uses for it
certs="$out/stub-certs"
if [ ! -f "$certs/truststore.p12" ]; then
  mkdir -p "$certs"
  keytool -genkeypair -keystore "$certs/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=elb.app.example" \
    -ext "SAN=dns:elb.app.example,dns:elbtest.app.example,dns:s3.amazonaws.com,dns:*.s3.amazonaws.com,dns:s3-us-west-1.amazonaws.com,dns:*.s3-us-west-1.amazonaws.com,dns:cognito-identity.us-east-1.amazonaws.com,dns:sts.amazonaws.com,dns:localhost" 2>/dev/null
  keytool -exportcert -keystore "$certs/server.p12" -storepass changeit -alias server -file "$certs/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$certs/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$certs/server.crt" 2>/dev/null
fi
