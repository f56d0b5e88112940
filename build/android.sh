#!/usr/bin/env bash
# Does the Android build steps Maven can't: unpacks the AARs that target/aars/*.path list (their
# classes into target/classes or target/test-classes, where javac and Surefire look), compiles
# src/main/res with every main AAR's res through Debian's aapt into R.java and resources.ap_,
# and writes the config that tells Robolectric where the manifest and resources are.
# Argument: the JDK's home, for its jar tool when unzip is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aapt"

java_home=${1:-${JAVA_HOME:-/usr}}
extract() { # archive (absolute path), folder
    mkdir -p "$2"
    if command -v unzip >/dev/null; then
        unzip -q -o "$1" -d "$2"
    else
        (cd "$2" && "$java_home/bin/jar" xf "$1")
    fi
}

res_args=()
packages=()
# Unpacks each AAR of a list into its own folder and its jars into a classes folder.
unpack() { # list, classes folder, collect resources (yes/no)
    [ -s "$1" ] || return 0
    local aar dir jar
    for aar in $(tr ':' ' ' < "$1"); do
        # <last part of groupId>.<file name>: two artifacts named runtime would collide otherwise
        dir=$t/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")").$(basename "$aar" .aar)
        [ -d "$dir" ] || extract "$aar" "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && extract "$jar" "$2"
        done
        if [ "$3" = yes ]; then
            [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
    rm -rf "$2/META-INF"
}
unpack "$t/aars/main.path" "$t/classes" yes
unpack "$t/aars/test.path" "$t/test-classes" no

# The app's resources come first: the first -S wins.
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/aapt/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=com.mivoria.wifikill
PROPS
