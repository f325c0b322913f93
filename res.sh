#!/bin/bash
# Links the app's and the libraries' resources with aapt, writes R for each package and tells Robolectric where they are.
set -e
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
# No manifest merger here: fill in the ${applicationId} placeholder as the merger would.
sed 's/\${applicationId}/com.welrolia/g' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
args=(); pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $d/res ]; then
    # Debian's aapt is v1 and its framework is API 29: spell aapt2's <id/> the old way, and give
    # android:lStar (API 31) a local stand-in attr so R keeps the field that the library code reads.
    find $d/res -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
    args+=(-S $d/res)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
done
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/AndroidManifest.xml
android_custom_package=com.welrolia
P
