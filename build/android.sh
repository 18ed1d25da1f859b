#!/usr/bin/env bash
# Build step run by Maven (antrun): AAR classes onto the class path, resources through Debian's aapt
# (R files and the resource APK that Robolectric reads), and the native scanner-library stand-in.
set -euo pipefail
target=$1 javahome=$2
mkdir -p "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"
res=() pkgs=()
for f in "$target"/aar/*.aar; do
  aar=${f%.aar}; rm -rf "$aar"; unzip -qqo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || [ $? = 11 ]
  dest="$target/classes"; [[ $aar == */monitor ]] && dest="$target/test-libs"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? = 11 ]
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  case "$pkg" in androidx.cardview|androidx.coordinatorlayout|"") continue ;; esac
  # aapt2's <id name=".."/> shorthand, which Android 10's aapt does not read
  [ -d "$aar/res" ] && find "$aar/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|' {} +
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res") && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  -J "$target/generated-sources/r" --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.pritetec.registersdk\n' \
  "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libfm220nativehelper.so" src/main/c/fm220nativehelper.c
