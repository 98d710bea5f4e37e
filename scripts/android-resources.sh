#!/usr/bin/env bash
# The Android resource step (Maven has no Android plugin here): unpacks the AARs that Maven copied
# to target/aars, puts their classes into target/classes (those of test-only AARs, in
# target/all-aars alone, into target/test-classes), and has aapt make R for the app and for each AAR
# that has resources, and the resource apk that Robolectric reads.
# Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=target
gen=$target/generated-sources/r
# R classes that src/main/java already holds are not made again.
held=" androidx.cardview androidx.lifecycle.runtime androidx.lifecycle.viewmodel.savedstate "
mkdir -p "$target/classes" "$target/test-classes" "$gen"
for aar in "$target"/all-aars/*.aar; do
    if [ ! -f "$target/aars/$(basename "$aar")" ]; then
        unzip -qo "$aar" classes.jar -d "$target/test-aar"
        unzip -qo "$target/test-aar/classes.jar" -d "$target/test-classes"
    fi
done
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $held != *" $package "* ]]; then
        res+=(-S "$dir/res")
        packages+=("$package")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
