#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (pom.xml): Maven puts no AAR on a class path, so
# this unzips each AAR's classes where the compilers and Robolectric see them, then runs Debian's
# aapt over the app's and the AARs' resources to make the R classes and the resource table that
# Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aapt"

# aar/main holds the AARs of the main code, aar/all those of the tests too.
if [ ! -f "$T/aar/.unzipped" ]; then
  for a in "$T"/aar/all/*.aar; do
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d "$T/aar/all/$n"
    out=$T/test-classes
    [ -f "$T/aar/main/$n.aar" ] && out=$T/classes
    for j in "$T/aar/all/$n/classes.jar" "$T/aar/all/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  done
  touch "$T/aar/.unzipped"
fi

# The AARs' res, made readable for this aapt: <id name="x"/> becomes <item type="id" name="x"/>,
# and android:lStar, an attribute the framework-res lacks, is dropped.
res=$T/aar-res
rm -rf "$res"
mkdir -p "$res"
dirs=()
pkgs=()
for d in "$T"/aar/all/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$n"
    dirs+=(-S "$res/$n")
  fi
done
find "$res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/ *android:lStar="[^"]*"//g' -e '/android:lStar/d' {} +

# The manifest that aapt compiles into the table Robolectric reads: this aapt's framework-res
# predates android:dataExtractionRules (API 31), so it goes without it, and it adds what
# ui-test-manifest would merge in, the activity that Compose's createComposeRule starts.
sed -e '/android:dataExtractionRules/d' \
  -e 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
  "$B/src/main/AndroidManifest.xml" > "$T/aapt/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$T/aapt/AndroidManifest.xml" -S "$B/src/main/res" "${dirs[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/aapt/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=fun.harshit.keelmoney
PROPS
