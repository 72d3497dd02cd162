#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource package (target/app.ap_) with Debian's aapt
# from src/main/res and the unpacked AARs' resources, and puts the AARs' classes into target/classes.
set -euo pipefail
target="$1"
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=com.razorpay:com.facebook.login
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F "$target/app.ap_"
