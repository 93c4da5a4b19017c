#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks each AAR that copy-dependencies left in target/aars,
# puts its classes on the class path (target/classes), makes R.java and the resource APK with
# Debian's aapt from the app's res and assets and the AARs' res, and tells Robolectric where they are.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
out="$top/target"
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res=(-S "$top/src/main/res")
pakket=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/> in values.
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    # A library whose R.txt is not empty needs an R of its own package.
    if [ -s "$dir/R.txt" ]; then
        pakket+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/nalalisan.ap_" \
    --extra-packages "$(IFS=:; echo "${pakket[*]}")"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/nalalisan.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.lorlafen.nalalisan
PROPS
