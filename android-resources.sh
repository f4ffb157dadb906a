#!/usr/bin/env bash
# Android's build steps for the Maven build (pom.xml runs this in generate-sources):
# unpacks the AARs that maven-dependency-plugin listed (their classes into target/classes, the
# test-only ones into target/test-classes) and runs Debian's aapt over the app's resources and
# theirs, writing R sources to <out>/r and the resource package to <out>/resources.ap_.
# Usage: android-resources.sh <out dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
target=$(dirname "$out")
rm -rf "$out/aar" "$out/r"
mkdir -p "$out/aar" "$out/r" "$target/classes" "$target/test-classes"

res_args=(-S src/main/res)
packages=()
main_aars=$(tr ':' '\n' < "$out/aars-main.txt")
n=0
# Unpacks one AAR into its own numbered folder (two AARs may share a file name) and its classes
# into the given folder.
unpack() {
    local aar=$1 classes=$2
    n=$((n + 1))
    local dir="$out/aar/$n"
    unzip -q -o "$aar" -d "$dir"
    # unzip exits 11 for a jar that holds nothing but META-INF.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    return 0
}
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
    dir="$out/aar/$n"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in $(tr ':' '\n' < "$out/aars-test.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" \
    -J "$out/r" -F "$out/resources.ap_"
