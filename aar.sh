#!/bin/bash
# Run by the build in target/: unpacks the AARs' classes (test-only ones into test-classes) and
# links the app's res with theirs into R sources and resources.ap_ with Debian's aapt.
set -e
base=$(dirname "$0")
rm -rf x; mkdir -p x classes test-classes generated-sources/r
res=""; pkgs=""
for a in aar/*.aar aar-test/*.aar; do
    n=x/$(basename "$a" .aar); mkdir -p "$n"; (cd "$n" && jar xf "../../$a")
    out=classes; case $a in aar-test/*) out=test-classes;; esac
    for j in "$n"/classes.jar "$n"/libs/*.jar; do
        if [ -f "$j" ]; then (cd $out && jar xf "../$j"); fi
    done
    if [ $out = classes ] && [ -d "$n/res" ]; then
        res="$res -S $n/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" $res \
    --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
