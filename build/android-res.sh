#!/bin/bash
# android-res.sh TARGET_DIR LOCAL_REPO FRAMEWORK_RES_APK   (cwd = project dir)
# TARGET/aar/main.cp: compile-scope aar+apklib files -> classes into target/classes,
#                     apklib src/ into generated-sources/r, res+assets linked by aapt
# TARGET/aar/all.cp : aar files of every scope; those not in main.cp (test-only, e.g.
#                     androidx.test:monitor, espresso-idling-resource) -> target/test-classes
set -euo pipefail
T=$1; REPO=$2; FW=$3
MANIFEST=src/main/AndroidManifest.xml; RES=src/main/res; ASSETS=src/main/assets
GEN=$T/generated-sources/r
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
split() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN < <(split "$T/aar/main.cp")
mapfile -t ALL < <(split "$T/aar/all.cp")
rm -rf "$GEN" "$T/aar/exploded"; mkdir -p "$GEN" "$T/aar/exploded"
dirname_of() { local rel=${1#"$REPO"/}; rel=${rel%.*}; echo "$T/aar/exploded/${rel//\//_}"; }
explode() {  # $1 = aar/apklib, $2 = where its classes go
  local out j; out=$(dirname_of "$1"); mkdir -p "$out" "$2"
  unzip -q -o "$1" -d "$out"
  for j in "$out"/classes.jar "$out"/libs/*.jar; do   # exit 11 = no META-INF/ to exclude
    if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$out/src" ]; then cp -r "$out/src/." "$GEN/"; fi   # apklib sources
}
declare -A IS_MAIN=()
for a in "${MAIN[@]}"; do IS_MAIN[$a]=1; explode "$a" "$T/classes"; done
for a in "${ALL[@]}"; do [ -n "${IS_MAIN[$a]:-}" ] || explode "$a" "$T/test-classes"; done
# the app's res comes first (it wins); each library's res follows as an overlay, in Maven's order
args=(-S "$RES"); assets=(); pkgs=(com.yongchun.library)
[ -d "$ASSETS" ] && assets+=(-A "$ASSETS")
for a in "${MAIN[@]}"; do
  out=$(dirname_of "$a")
  hasres=; [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && hasres=1
  [ -n "$hasres" ] && args+=(-S "$out/res")
  # an R class for every library whose code uses resources (own res/ or a non-empty R.txt)
  if [ -n "$hasres" ] || [ -s "$out/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$out/assets" ]; then assets+=(-A "$out/assets"); fi
done
extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${args[@]}" "${assets[@]}" \
  -I "$FW" "${extra[@]}" -J "$GEN" -F "$T/resources.ap_"
