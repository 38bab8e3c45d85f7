#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): puts the AARs' classes on the class path,
# compiles the app's and the libraries' resources with aapt into R sources and a resource
# package, and writes the file that tells Robolectric where the manifest and resources are.
# Arguments: project dir, build dir, app package.
set -euo pipefail
base=$1 target=$2 app_package=$3
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ] || ! command -v unzip >/dev/null; then
  apt-get install -y aapt android-framework-res unzip || { apt-get update && apt-get install -y aapt android-framework-res unzip; }
fi

# Unzips each AAR of $1 once into $target/aars-exploded; its classes go to the folder $2.
explode() {
  local dir=$1 classes=$2 aar name out
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$target/aars-exploded/$name
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out" && mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      # aapt v1 knows neither <id name="x"/> nor a format on android: attributes.
      if [ -d "$out/res" ]; then
        find "$out/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
          's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr\b[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"/$1/g; s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g' {} +
      fi
      touch "$out/.done"
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
}
explode "$target/aars" "$target/classes"
explode "$target/aars-test" "$target/aar-test-classes"

# App resources first, so they win; each library with resources becomes an extra R package.
args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  out=$target/aars-exploded/$(basename "$aar" .aar)
  [ -d "$out/res" ] || continue
  args+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r" "$target/resources"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources/resources.ap_" "${assets[@]}" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources/resources.ap_
android_custom_package=$app_package
PROPS
