#!/usr/bin/env bash
# Build step (Maven's generate-sources, see pom.xml): unpacks the AARs that Maven copied to
# TARGET/aars, puts their classes on the class paths (main ones in TARGET/classes, Robolectric's in
# TARGET/test-classes), and links src/main/res with their res/ into TARGET/resources.apk, the apk
# that Robolectric loads. The app's ids are those of the checked-in R.java; aapt2 writes the R
# classes of the library packages only.
set -euo pipefail
t=$1
rm -rf "$t/aar" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/flat" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
libs=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for a in "$t"/aars/$scope/*.aar; do
    n=$(basename "$a" .aar); d=$t/aar/$n
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    [ $scope = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$t/flat/$n.zip"
      libs+=(-R "$t/flat/$n.zip")
    fi
  done
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
# R.java's ids as aapt2 stable ids: "com.brarario.ultra:id/btnLogin = 0x7f080044".
awk '/static final class/ { type = $5 }
     /static final int/ { sub(";", "", $7); printf "com.brarario.ultra:%s/%s = 0x%08x\n", type, $5, $7 }' \
  src/main/java/com/brarario/ultra/R.java > "$t/stable-ids.txt"
aapt2 link -o "$t/resources.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$t/stable-ids.txt" --auto-add-overlay \
  "${libs[@]}" -R "$t/flat/app.zip" --java "$t/generated-sources/r" \
  --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
