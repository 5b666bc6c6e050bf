#!/bin/sh
# Unpacks each AAR the build copied to target/aar-files: its classes go onto the class path
# (target/classes, or target/test-classes for the test libraries) and its res/ to aapt, which makes
# R for the app and every library package and links the resources apk that Robolectric reads.
set -e
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools"

resdirs=""
packages=""
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    classes="$target/classes"
    case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
    if [ ! -f "$dir/.unpacked" ]; then
        mkdir -p "$dir"
        (cd "$dir" && unzip -qo "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar holds nothing beside META-INF
            [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*' || [ $? -eq 11 ])
        done
        touch "$dir/.unpacked"
    fi
    [ "$classes" = "$target/classes" ] || continue
    [ -d "$dir/res" ] && resdirs="$resdirs -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$package"
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $resdirs \
    -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lorleto.provider
PROPS
