#!/usr/bin/env bash
# Called by the build (pom.xml) in generate-sources: unpacks each AAR that Maven copied into target/aar,
# puts its classes.jar on the class path (target/classes), and has aapt make R for the app and for every
# AAR with resources, and the resource APK that Robolectric reads.
set -euo pipefail
target=target
res=""; packages=""
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "../aar/$(basename "$dir")/classes.jar")
    [ -d "$dir/res" ] || continue
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.video.player.app\n' "$PWD/$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
