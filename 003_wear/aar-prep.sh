#!/usr/bin/env bash
# 001_app/aar-prep.sh for the watch app (no material/constraintlayout res, so only its P1/P2 patches).
# Run in generate-sources, after dependency:copy-dependencies copied every AAR to $T/aar/.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
X=$T/aar-unpacked R=$T/generated-sources/r
rm -rf "$X" "$R"
mkdir -p "$X" "$R" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
#  P1 values: <id name="x"/> -> <item type="id" name="x"/>;  P2 values: drop <attr name="android:lStar"/> (API 31)
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$R" -F "$T/resources.ap_"
find "$R" -name R.java -exec sed -i -E \
  's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$(realpath "$T/resources.ap_")
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
