#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars (and target/aars-test), puts their classes
# where javac, kotlinc and surefire see them, and runs Debian's aapt over the app's resources and
# every AAR's resources, making one R per package (DESIGN.md, "AARs with Maven").
#   usage: aars.sh <basedir> <framework-res.apk>
set -e
base=$1; framework=$2
t=$base/target
rm -rf "$t/aar" "$t/aar-ids"; mkdir -p "$t/aar" "$t/aar-ids/values" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
unpack() { # <aar dir> <classes dir>
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/aars-test" "$t/test-aar-classes"

res="-S $base/src/main/res"; pkgs="com.elmemex.base:com.ixravo.module_decibel:com.lorvetro.module"
for d in "$t"/aar/*; do
  if [ -d "$d/res" ]; then
    # aapt 1 knows no <id/> element and no format on android: attribute redeclarations.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
# Every @+id of every res dir, declared once up front (material uses @id before its @+id).
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$t"/aar/*/res 2>/dev/null | sed 's|@+id/||' | sort -u |
    sed 's|.*|    <item type="id" name="&"/>|'
  echo '</resources>'; } > "$t/aar-ids/values/ids.xml"
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -I "$framework" $res -S "$t/aar-ids" $assets \
  --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" 1>&2
