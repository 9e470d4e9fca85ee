#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs that Maven copied to target/aar (classes into the class
# path, res for aapt), copies the sources not named in build/out-list.txt to target/build-src, and runs Debian's
# aapt to generate R and the resource apk that Robolectric loads.
set -eu
top=$(cd "$(dirname "$0")/.." && pwd); cd "$top"
t=${BUILD_DIR:-target}; fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  mkdir -p "$dest"
  for a in $t/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); x=$t/aar/x/$n
    [ -d "$x" ] || { mkdir -p "$x"; unzip -q -o "$a" -d "$x"; }
    [ -f "$dest/.aar-$n" ] && continue
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
    touch "$dest/.aar-$n"
  done
done

rm -rf $t/build-src; mkdir -p $t/build-src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
  | grep -vxF -f <(grep -v '^#' build/out-list.txt | sed '/^$/d') > $t/build-src.txt || true
tar -C src/main/java -cf - -T $t/build-src.txt | tar -C $t/build-src -xf -

res="-S src/main/res"; pkgs="com.evtelix.huangli:com.sdk.epermission:com.sdk.adsdk"
for x in $t/aar/x/*/; do
  [ -d "$x/res" ] && res="$res -S $x/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf $t/generated-sources/r; mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res $assets -I "$fw" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
printf '%s\n' "android_merged_manifest=$top/src/main/AndroidManifest.xml" "android_resource_apk=$(cd $t && pwd)/resources.ap_" \
  "android_custom_package=com.evtelix.calendar" > $t/test-classes/com/android/tools/test_config.properties
