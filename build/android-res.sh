#!/usr/bin/env bash
# android-res.sh <basedir> <build-dir> <app-package>   (run by exec-maven-plugin in generate-sources)
# Unpacks target/aar/{main,test}/*.aar, puts their classes in target/{classes,test-classes},
# runs aapt: R.java for the app + used library packages, and target/aapt/resources.ap_.
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
AAR=$OUT/aar; GEN=$OUT/generated-sources/r; APK=$OUT/aapt/resources.ap_
mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/aapt"
uz() { unzip -qq -o "$@" || [ $? -eq 11 ]; }   # 11 = a pattern matched nothing

explode() {  # $1 = dir with *.aar, $2 = class output dir
  local f d j
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; uz "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then uz "$j" -d "$2"; fi
    done
    if [ -d "$d/res" ]; then  # aapt1 lacks aapt2's <id name="x"/>: rewrite the extracted copy
      { grep -rlZ '<id ' "$d/res" --include='*.xml' || true; } |
        xargs -0 -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g'
    fi
  done
  rm -rf "$2/META-INF"   # only MANIFEST.MF / *.version / *.kotlin_module here
}
explode "$AAR/main" "$OUT/classes"
explode "$AAR/test" "$OUT/test-classes"

args=(-S "$BASE/src/main/res")   # first -S wins; later ones are overlays
pkgs=()
for d in "$AAR"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then     # library has symbols; generate its R only if something uses it
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && {
         grep -rqaF "${p//.//}/R\$" "$OUT/classes" ||
         grep -rqF --include='*.java' "$p.R" "$BASE/src" "$BASE/stubs"; }; then
      pkgs+=("$p")
    fi
  fi
done
if [ -d "$BASE/src/main/assets" ]; then args+=(-A "$BASE/src/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${args[@]}" --extra-packages "$extra" -J "$GEN" -F "$APK"
echo "aapt: R for $APP_PKG + ${#pkgs[@]} library packages; resources -> $APK"
