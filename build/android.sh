#!/usr/bin/env bash
# Joins the AARs that Maven copied to target/aars: their classes go to target/classes, and their
# resources and package names go to Debian's aapt, which writes R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
unpacked=target/aars-unpacked
rm -rf "$unpacked" && mkdir -p "$unpacked" target/classes target/generated-sources/r
res=(-S src/main/res)
packages=
for aar in target/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads <item type="id"> but not the newer <id> form
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages=${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
# The apk is read only by Robolectric, the Android host of the tests and the start, so it carries
# the tests' assets.
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/test/assets --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_
