#!/bin/bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Needs: unzip, Debian aapt, android-framework-res.
#  1. unzips classes.jar (and libs/*.jar) of every AAR: main AARs into target/classes, test-only AARs into target/test-classes
#  2. merges the AARs' default-config values (+ ui's res/color) with src/main/res and links them with aapt 1
#     against the API-29 framework-res.apk -> target/android/resources.ap_ + R.java for every library package
#  3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
B=${1:?basedir}; T=$B/target; A=$T/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$A"; mkdir -p "$A/aar" "$A/res" "$A/gen" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

extract_classes() { # aar destdir
  local aar=$1 dest=$2 tmp=$A/tmpx
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  rm -rf "$tmp"
}
pkgs=()
for aar in "$T"/aars-all/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -f "$T/aars-main/$name.aar" ]; then extract_classes "$aar" "$T/classes"; else extract_classes "$aar" "$T/test-classes"; fi
  d=$A/aar/$name; mkdir -p "$d"
  unzip -qo "$aar" 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$d/res" ] || continue
  # keep only default-config values (no locales; -vNN kept only up to v29) and color state lists
  keep=$A/res/$name; mkdir -p "$keep"
  for sub in "$d"/res/*; do
    s=$(basename "$sub")
    case "$s" in
      values|color|color-v*|drawable*|layout|layout-v*|anim|xml|raw|font) cp -r "$sub" "$keep/";;
      values-v*) v=${s#values-v}; [[ "$v" =~ ^[0-9]+$ ]] && [ "$v" -le 29 ] && cp -r "$sub" "$keep/";;
    esac
  done
  # attributes newer than API 29 that framework-res.apk (API 29) does not know
  # and aapt2-only syntax: <id name="x"/> -> <item type="id" name="x"/>
  for f in $(find "$keep" -name '*.xml'); do
    sed -i -E '/android:lStar/d; s#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
  done
  if [ -n "$(find "$keep" -name '*.xml' -print -quit)" ]; then
    [[ -n "$pkg" && " ${pkgs[*]-} " != *" $pkg "* ]] && pkgs+=("$pkg")
  fi
done
MANIFEST=$B/src/main/AndroidManifest.xml
resargs=(-S "$B/src/main/res")
for r in "$A"/res/*; do [ -n "$(find "$r" -name '*.xml' -print -quit)" ] && resargs+=(-S "$r"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" "${resargs[@]}" \
  -I "$FRAMEWORK" -J "$A/gen" --extra-packages "$extra" \
  -F "$A/resources.ap_"
# the app's own R is checked in (src/main/java/.../R.java): check the ids match, then drop the generated copy
app_r=$(find "$A/gen" -path '*/com/privilia/tradingbot/R.java')
for id in $(grep -o '0x7[Ff][0-9A-Fa-f]*' "$B/src/main/java/com/privilia/tradingbot/R.java" | tr A-F a-f); do
  grep -qi "$id" "$app_r" || { echo "id $id of the checked-in R.java is not in the aapt output" >&2; exit 1; }
done
rm -f "$app_r"
cp -r "$A/gen/." "$T/generated-sources/r/"
mkdir -p "$A/assets" "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_merged_assets=$A/assets
android_custom_package=com.privilia.tradingbot
PROPS
echo "prepare-android: $(ls "$T"/aars-all | wc -l) AARs, ${#pkgs[@]} library R packages, $(du -k "$A/resources.ap_" | cut -f1) KiB resources.ap_"
