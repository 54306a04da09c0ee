#!/usr/bin/env bash
# Does the part of an Android build that Maven lacks: unpacks each AAR that Maven copied to
# target/aar, puts its classes into target/classes and makes R (and target/resources.ap_) with
# Debian's aapt from the app's resources, the stand-ins' resources and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=()
# The colour-picker stand-in reads its own R.
[ -d stubs/res ] && res_args+=(-S stubs/res) && packages+=(com.pes.androidmaterialcolorpickerdialog)
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$extra" -F "$out/resources.ap_"
