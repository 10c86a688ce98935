#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars in target/aars (classes into target/classes),
# then compiles the app's and the libraries' resources with Debian's aapt into target/resources.ap_
# and the libraries' R classes. The app's own R is the checked-in R.java.
set -e
cd target
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res="" pkgs=""
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither the aapt2-only <id name=.../> nor android:lStar (absent from API 29).
    grep -rlE '<id name=|android:lStar' "$d/res" | xargs -r sed -i -e 's/<id name=\("[^"]*"\)/<item type="id" name=\1/' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' -e 's/android:lStar/android_lStar/g'
    res="$res -S $d/res"
  fi
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -m -J generated-sources/r --extra-packages "${pkgs#:}"
rm -rf generated-sources/r/co
