#!/usr/bin/env bash
# Build step that Maven lacks for Android: unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes on the class path (target/classes; the test-only ones that
# Robolectric brings go to target/test-classes), compiles the app's resources with theirs into
# target/resources.ap_ with aapt, writes R for the app and every library package, and tells
# Robolectric where the compiled resources are.
set -euo pipefail
framework_res=$1
top=$(pwd)
t=$top/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-unpacked" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $name in
        monitor-*|espresso-idling-resource-*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
           packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)") ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.cymevo.duyiguqin
PROPS
