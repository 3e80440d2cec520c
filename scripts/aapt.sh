#!/bin/sh
# Puts the AARs that Maven copied to target/aars on the class path (their classes.jar and libs/
# unpacked into target/classes, without META-INF), then has aapt make R for the app, for every AAR
# package and for the panorama module, and the resource package that Robolectric loads, to which
# the assets are added uncompressed (aapt refuses their non-ASCII names).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res=""
pkgs="com.lannotix.panorama"
for a in $T/aars/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    # The old support library, which Glide 3 is built on, goes without its resources and its few
    # androidx classes: androidx holds both already.
    case "$a" in
        */com.android.support.*) skip='androidx/*' ;;
        *) skip=''
           [ -d "$d/res" ] && res="$res -S $d/res"
           pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)" ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -qo "$j" -d $T/classes -x 'META-INF/*' $skip 2>/dev/null || [ $? -eq 11 ] # 11: nothing to leave out
        # Kotlin finds top-level functions through these; not every jar has one, and those of the
        # test-only androidx.test AARs are too new for kotlinc 1.7.22.
        case "$a" in
            */androidx.test.*) ;;
            *) unzip -qo "$j" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true ;;
        esac
    done
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_ --extra-packages "$pkgs"
jar --update --no-compress --no-manifest --file $T/resources.ap_ -C src/main assets
