#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ beside them),
# makes R with Debian's aapt and writes the resource config that Robolectric reads.
set -euo pipefail
base="$1"; t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 = dir of aars, $2 = classes dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d="$t/aar/$(basename "$1")/$n"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x "META-INF/*" 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    [ -f "$d/AndroidManifest.xml" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
      echo "-S $d/res" >> "$t/aar-res.txt"
    fi
  done
}
rm -f "$t/aar-packages.txt" "$t/aar-res.txt"; touch "$t/aar-packages.txt" "$t/aar-res.txt"
unpack "$t/aars/main" "$t/classes"
cp "$t/aar-res.txt" "$t/aar-res-main.txt"
unpack "$t/aars/test" "$t/test-classes"
# every @+id declared first, so that an @id used before its @+id resolves
ids="$t/aar-ids/res/values"; mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $(sed 's/^-S //' "$t/aar-res-main.txt") "$base/src/main/res" 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
pk=$(cat "$base/build-tools/r-packages.txt" "$t/aar-packages.txt" | grep -v '^#' | sed '/^$/d' | sort -u | paste -sd:)
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$pk" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$t/aar-ids/res" \
  $(cat "$t/aar-res-main.txt") -A "$base/src/main/assets" -I "$fw" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.cylavik.android.sellcar
P
