#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# dependency to target/aar. Needs Debian's aapt, android-framework-res and unzip.
#  1. unpack each AAR; put the classes of its classes.jar and libs/*.jar into target/classes
#     (Maven puts no AAR on a class path, and dependency:unpack has no "aar" unarchiver);
#  2. compile src/main/res plus every AAR's res with aapt v1 into target/resources.ap_ and
#     generate R.java for the app and for each AAR package that uses resources (non-empty R.txt),
#     except androidx.cardview, whose R is hand-kept in src/main/java.
set -eu
T=target X=target/aar/x FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X/ids/values" "$T/classes" "$T/generated-sources/r"
res=() pkgs=(com.cydarex.player)   # the player library's R comes from the same res/
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  rm -f "$aar"   # copy-dependencies copies it again next build, so no stale AAR stays
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
  rm -rf "$d"/res/*-v3[0-9]*   # API 30+ resources (material 1.6 -v31): framework-res is API 29
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2-era values that aapt v1 rejects: <id name=".."/>, a format on android: attrs,
    # and a fraction in a <dimen>
    sed -i -E -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      "$d"/res/values*/*.xml
    res+=(-S "$d/res")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# aapt v1 wants an id declared before "@id/x" refers to it (material layouts refer forward)
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$X"/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$X/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res -S "$X/ids" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
