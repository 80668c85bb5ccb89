#!/usr/bin/env bash
# Links the Android resources with Debian's aapt. Each AAR that Maven copied to target/aar is
# unpacked: its classes go to target/classes, its res/ is linked beside the app's, and R is
# written for its package, for the app and for r0. Robolectric finds the linked resources
# through test_config.properties.
set -euo pipefail
base=$1
target=$2
classes=$target/classes
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
mkdir -p "$classes" "$gen" "$config"
res=(-S "$base/src/main/res")
packages=r0
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses <id name=...> in values files
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$packages" -F "$target/resources.apk"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=lorvenor.vpn
PROPERTIES
