#!/bin/bash
# Runs in generate-sources (after dependency:copy-dependencies).
#  0. unzips target/aar-files/{main,test}/*.aar (copied there by dependency:copy-dependencies)
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (test-only AARs into target/test-classes)
#  2. aapt: compiles src/main/res + every AAR's res into target/app.ap_ and writes R.java for the app and
#     for every AAR package into target/generated-sources/r
#  3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
#  4. copies Debian's DejaVu fonts into src/main/assets/fonts under the names the app loads, and
#     builds the NativeImageProcessor stand-in library into target/native
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T="$BASE/target"
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.quaritro.android.allphotoframeapp

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unzip_classes() {  # $1 = unpacked aar dir, $2 = destination
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
  for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  return 0
}

# unzip every copied AAR into target/aars/<name> (main) or target/test-aars/<name> (test only)
for kind in main test; do
  out="$T/aars"; [ $kind = test ] && out="$T/test-aars"
  rm -rf "$out"; mkdir -p "$out"
  for f in "$T"/aar-files/$kind/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$out/$n"
  done
done

# make AAR values readable by aapt 1 (AARs are built for aapt2):
#   <id name="x"/>                        -> <item type="id" name="x"/>
#   <attr format="float" name="android:y"/> -> <attr name="android:y"/>   (framework attrs can't be redefined)
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'

# aapt 1 can't resolve an @id/x that is declared (@+id/x) later: declare every id used anywhere as a value
mkdir -p "$T/extra-res/values"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$BASE/src/main/res" "$T"/aars/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/extra-res/values/aapt1_ids.xml"

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$T"/aars/*/; do
  d=${d%/}
  unzip_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R class is part of the app's sources
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
for d in "$T"/test-aars/*/; do [ -d "$d" ] && unzip_classes "${d%/}" "$T/test-classes"; done

res_args+=(-S "$T/extra-res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# the asset fonts: every name the code gives, each a copy of a DejaVu font
FONTS=/usr/share/fonts/truetype/dejavu
mkdir -p "$BASE/src/main/assets/fonts"
cp "$FONTS/DejaVuSans-Bold.ttf" "$BASE/src/main/assets/fonts/Sensation_Bold.ttf"
cp "$FONTS/DejaVuSans.ttf" "$BASE/src/main/assets/fonts/Sensation_Light.ttf"
faces=(DejaVuSerif.ttf DejaVuSansMono.ttf DejaVuSerif-Bold.ttf DejaVuSansMono-Bold.ttf DejaVuSans.ttf DejaVuSans-Bold.ttf)
i=0
for f in $(grep -ohE 'fonts/font[0-9]+\.(otf|ttf)' -r "$BASE/src/main/java" | sort -u); do
  cp "$FONTS/${faces[$((i % ${#faces[@]}))]}" "$BASE/src/main/assets/$f"; i=$((i + 1))
done

rm -f "$T/app.ap_"

aapt package -f -m --auto-add-overlay \
  --min-sdk-version 21 --target-sdk-version 29 \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"


cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS

# the native library CollageEditActivity loads (see surefire's -Djava.library.path)
mkdir -p "$T/native"
gcc -shared -fPIC -o "$T/native/libNativeImageProcessor.so" "$BASE/stubs/native/NativeImageProcessor.c"
