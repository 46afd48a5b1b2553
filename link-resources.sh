#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# links src/main/res with their resources by Debian's aapt into R classes and target/resources.ap_.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar-res generated-sources/r
mkdir -p aar-res classes generated-sources/r
res=()
packages=es.dmoral.toasty
for aar in aars/*.aar; do
    dir=aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then
        # aapt 1 reads ids only as <item type="id" .../>
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g'
        res+=(-S "$dir/res")
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -A ../src/main/assets \
    -S ../src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J generated-sources/r -F resources.ap_
