#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res to aapt),
# then makes R, BuildConfig and the resource APK with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1; framework=$2
cd "$(dirname "$0")/.."
aar_dir=$target/aar; gen=$target/generated-sources/r
mkdir -p "$aar_dir" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); out=$aar_dir/$name
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
    # aapt 1 rejects <id name="x"/> inside values files
    find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# Some screens name R by the application id (app.daltara.maxik.Oregon.AirQuality.AirNow.R.id.toolbar): the same ids there
packages+=(app.daltara.maxik.Oregon.AirQuality.AirNow)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$gen/daltara/max/appollution"
cat > "$gen/daltara/max/appollution/BuildConfig.java" <<JAVA
package daltara.max.appollution;

public final class BuildConfig {
    public static final String FLAVOR = "Oregon";
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=daltara.max.appollution
PROPS
