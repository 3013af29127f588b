#!/usr/bin/env bash
# Turn the AARs that maven-dependency-plugin copied to target/aar-files into
#   target/classes/             their classes.jar + libs/*.jar (so javac and surefire see them)
#   target/generated-sources/r  R.java for the app package, the extra app packages and
#                               each AAR package whose classes read their own R
#   target/resources.ap_        the compiled resources apk Robolectric loads
# usage: aapt.sh <basedir> <build-dir> <extra app packages, colon separated>
set -euo pipefail
BASE=$1 OUT=$2 EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
rm -rf "$OUT/aar" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/generated-sources/r"
res=(-S "$BASE/src/main/res")          # app first: on a clash the first -S wins
pkgs=(${EXTRA//:/ })
for f in "$OUT"/aar-files/*.aar; do
  d="$OUT/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$OUT/classes"
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$OUT/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # AARs ship without R.class; code that reads <pkg>.R needs one generated here
  if { unzip -p "$d/classes.jar" || true; } | grep -aqF "${pkg//.//}/R\$"; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
echo "aapt.sh: $(( ${#res[@]} / 2 )) res dirs; R.java for the app package and $extra"
