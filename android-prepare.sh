#!/usr/bin/env bash
# Unpacks the AAR dependencies: classes onto the class path (target/classes), resources into aapt.
set -euo pipefail
out=target
mkdir -p $out/classes $out/generated-sources/r
classes() { unzip -q -o "$1" -d $out/classes -x 'META-INF/MANIFEST.MF' || [ $? = 11 ]; }
res_args=()
# Packages of this app whose code says R. and that have no committed R.java (feature.onboarding,
# feature.settings and service.driving keep theirs; their ids are pinned in res/values/public.xml).
pkgs=(com.galreto.nextlimit.feature.driving)
for aar in $out/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
  if [ -f "$d/classes.jar" ]; then classes "$d/classes.jar"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then classes "$j"; fi; done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    # aapt (v1) reads only the long form of an id resource.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)" */>|<item name="\1" type="id"/>|g' {} +
    # framework-res here predates API 31: drop its lStar attribute from library resources.
    find "$d/res" -name '*.xml' -exec sed -i -E -e '/<attr name="android:lStar" *\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $out/generated-sources/r -F $out/resources.ap_
# Robolectric reads the linked resources and the manifest through this file on the class path.
mkdir -p $out/classes/com/android/tools
cat > $out/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galreto.nextlimit
PROPS
