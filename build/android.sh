#!/usr/bin/env bash
# Run by Maven in generate-sources: does the Android part of the build that Maven can't.
# Unpacks the AARs' classes into the class folders, makes R (for the app and each library
# package) and the resource APK with Debian's aapt, and writes the keys Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$GEN" "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=()
packages=()
unpack() { # $1: folder of AARs, $2: class folder
  for aar in "$1"/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ -d "$d" ]; then continue; fi # the test AARs include the main ones
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    if [ -d "$d/res" ]; then res_dirs+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

# What aapt 1 can't read in the newer libraries' res
find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
find "$T/aar" \( -path '*/res/layout*/*.xml' -o -path '*/res/menu*/*.xml' -o -path '*/res/xml*/*.xml' \) \
  -exec sed -i 's#="@id/#="@+id/#g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -J "$GEN" -F "$T/resources.ap_"

# The library code reads its own R: each library package gets one whose classes extend the app's
APP_R=$GEN/com/dralator/otg/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  if [ "$p" = com.dralator.otg ]; then continue; fi
  mkdir -p "$GEN/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends com.dralator.otg.R.$k {}"; done
    echo "}"
  } > "$GEN/${p//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dralator.otg
EOF
