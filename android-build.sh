#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar-main and target/aar-test:
# puts each AAR's classes on the class path, makes R for the app and every library package with
# Debian's aapt, and tells Robolectric where the resource apk and the manifest are.
set -eu
cd "$(dirname "$0")"
target=$PWD/target
resources=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aar-$scope"/*.aar; do
        dir=${aar%.aar}
        unzip -qo "$aar" -d "$dir"
        # Exit 11: a classes.jar that holds nothing but META-INF.
        unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]
        [ "$scope" = main ] || continue
        [ -d "$dir/res" ] && resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=eu.zallerix.motivationalalarms
EOF
