#!/usr/bin/env bash
# Generates R for the app, the review module and every AAR, and packs the resources for Robolectric.
# Usage: aapt.sh <unpacked aars> <R source dir> <framework-res.apk> <output .ap_>
set -euo pipefail
aars=$1 gen=$2 framework=$3 out=$4
base=$(cd "$(dirname "$0")/.." && pwd)
args=() packages=com.beldelin.review
for dir in "$aars"/*/; do
    [[ -f "$dir/AndroidManifest.xml" ]] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n "$package" ]] && packages="$packages:$package"
    if [[ -d "$dir/res" ]]; then
        # aapt 1 does not know <id name="x"/> inside values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        args+=(-S "$dir/res")
    fi
done
assets=()
[[ -d "$base/src/main/assets" ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${args[@]}" "${assets[@]}" -J "$gen" -F "$out" --extra-packages "$packages"
