#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R and the resource package with
# Debian's aapt; writes the test_config.properties that Robolectric reads. Argument: target dir.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$(realpath "$1")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs Debian's aapt: apt-get install aapt android-framework-res" >&2
  exit 1
fi

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aar/*/*.aar; do
  case "$aar" in */aar/test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  x=${aar%.aar}
  rm -rf "$x" && unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -d "$x"/res ] && [ -n "$(ls -A "$x"/res)" ]; then
    res_args+=(-S "$x"/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x"/AndroidManifest.xml | head -1)")
  fi
done

# The first -S wins over later ones: the app's res first, then the libraries' as overlays.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$package
PROPS
