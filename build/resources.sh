#!/usr/bin/env bash
# Links the app's resources with Debian's aapt: R.java for the app and every library package,
# and the resource APK that Robolectric reads. The AARs' res folders are copied and rewritten
# for aapt first; their classes.jar are unpacked onto the class path.
set -euo pipefail
B=${1:-target}
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/aar-res"
for f in "$B"/aar-files/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
pkgs=()
resdirs=()
for d in "$B"/aar/*/; do
  name=$(basename "$d")
  if [ -f "$d/classes.jar" ] && [ ! -f "$B/aar-res/$name.unpacked" ]; then
    unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$B/classes" -x 'META-INF/*'; done
    touch "$B/aar-res/$name.unpacked"
  fi
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out="$B/aar-res/$name"
  if [ ! -d "$out" ]; then
    cp -r "$d/res" "$out"
    find "$out" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
    find "$out" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[^>]*>[^<]*</id>#<item type="id" name="\1"/>#g' \
      -e '/<macro/d' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"/>#<attr name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
  fi
  pkgs+=("$pkg")
  resdirs+=(-S "$out")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_"
