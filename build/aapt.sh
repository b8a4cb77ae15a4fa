#!/usr/bin/env bash
# Build step of pom.xml: unpacks every AAR, puts its classes beside the app's, and compiles the
# app's resources together with the AARs' into R classes (one per package) and the resource file
# that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"
res=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    [ -d "$aar"res ] && res+=(-S "$aar"res)
    package=$(grep -o ' package="[^"]*"' "$aar"AndroidManifest.xml | head -n 1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
rm -rf "$target/classes/META-INF"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" -F "$target/resources.ap_"
