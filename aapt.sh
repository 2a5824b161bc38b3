#!/bin/bash
# Called by pom.xml in generate-sources, after maven-dependency-plugin copied the AARs/apklibs to
# target/aar/<scope>/. Produces:
#  - each AAR's classes.jar (+ libs/*.jar) unzipped into target/classes (test scope: target/test-classes)
#  - R.java for the app and for every library package that has resources, plus apklib sources,
#    in target/generated-sources/aapt (exec-maven-plugin adds it as a source root)
#  - target/resources.ap_: the compiled resources Robolectric loads (see test_config.properties)
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target GEN=target/generated-sources/aapt FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt unzip >/dev/null && [ -f $FW ] || { echo "apt-get install aapt android-framework-res unzip" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/aar-unpacked $GEN
res=() pkgs=()
for f in $T/aar/*/*.aar $T/aar/*/*.apklib; do
  d=$T/aar-unpacked/$(basename "${f%.*}")
  [ -d $d ] || unzip -q "$f" -d $d
  out=$T/classes; [[ $f == $T/aar/test/* ]] && out=$T/test-classes
  if [[ $f == *.aar ]]; then
    for j in $d/classes.jar $d/libs/*.jar; do unzip -qo "$j" -d $out; done
  else
    cp -r $d/src/. $GEN/                       # apklib: Java sources (not its libs/, an old support-v4)
  fi
  [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
# viewpagerindicator: a private method of it clashes with a hidden LinearLayout one that android-all exposes
[ -f $GEN/com/viewpagerindicator/IcsLinearLayout.java ] &&
  sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' $GEN/com/viewpagerindicator/IcsLinearLayout.java
# the app's res first: the first -S wins, later ones are overlays
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $GEN -F $T/resources.ap_
