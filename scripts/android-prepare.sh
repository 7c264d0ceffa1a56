#!/usr/bin/env bash
# Puts the support library AARs' classes on the class paths, makes R with aapt from
# src/main/res and the AARs' res, and tells Robolectric where the manifest and resources are.
# Run by Maven in generate-sources from the project's root; $1 is the framework-res.apk.
set -euo pipefail
framework=$1
target=target
rm -rf "$target/aar-x" && mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" \
    "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
for scope in compile runtime test; do
    [ -d "$target/aar/$scope" ] || continue
    out="$target/classes"
    [ "$scope" = test ] && out="$target/test-classes"
    for aar in "$target/aar/$scope"/*.aar; do
        dir="$target/aar-x/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.appcompat \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.global.synage.nexum
PROPS
