#!/bin/bash
# Expands the support-library AARs and makes R and target/resources.ap_ with Debian's aapt.
set -e
out=target/aar-expanded
rm -rf "$out" && mkdir -p "$out/main" "$out/test" target/generated-sources/r
res=() packages=()
for scope in main test; do
    for aar in $(find "target/aar-$scope-files" -name '*.aar' 2>/dev/null | sort); do
        dir="$out/$scope/$(echo "${aar#target/aar-$scope-files/}" | tr / _)"
        mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
        [ "$scope" = main ] || continue
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r -F target/resources.ap_
