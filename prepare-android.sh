#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar: unpacks them, puts
# their classes on the class path (target/classes), and runs Debian's aapt on the app's and the AARs' resources,
# giving the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
res=()
packages=()
for file in "$out"/aar/*.aar; do
    aar="${file%.aar}/"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out/classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    # androidx.core is here only for PermissionsDispatcher's PermissionUtils, which uses no
    # resources; its resources clash with those of the support library.
    case "$package" in androidx.*) continue ;; esac
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res+=(-S "$aar"res)
    fi
    if [ -s "$aar"R.txt ]; then
        packages+=("$package")
    fi
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.bravavel.energysafe
EOF
