#!/bin/bash
# Unpacks each AAR (copied to target/aars by Maven) into the class path and makes R and
# the resource apk with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
RES=()
PKGS=()
for a in $T/aars/*.aar; do
  name=$(basename "$a" .aar)
  d=$T/aar/$name
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  dest=$T/classes
  case "$name" in androidx.test*) dest=$T/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; rm -rf "$dest/META-INF"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v10 knows <item type="id"> only, not the newer <id> tag
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
