#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs and puts their classes into target/classes,
# joins their assets to the app's, makes the database asset from src/main/sql/gamecenter.sql, compiles the
# resources with Debian's aapt (R for the app and each AAR's package) and writes the file through which
# Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=() pkgs=()
for file in "$T"/aar-files/*.aar; do
  aar=$T/aars/$(basename "$file" .aar)
  [ -f "$aar/AndroidManifest.xml" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

assets=$T/assets
rm -rf "$assets" && mkdir -p "$assets/databases"
cp -r src/main/assets/. "$assets/"
for dir in "$T"/aars/*/assets; do [ -d "$dir" ] && cp -r "$dir/." "$assets/"; done
rm -f "$assets/databases/gamecenter"
sqlite3 "$assets/databases/gamecenter" < src/main/sql/gamecenter.sql

extra=$(IFS=:; echo "com.belsanex.shared:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -A "$assets" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.belsanex.football
EOF
