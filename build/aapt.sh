#!/usr/bin/env bash
# Gives the app its Android resources: unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (target/classes) and compiles src/main/res with theirs
# through Debian's aapt into R classes and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aars $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar-files/*.aar; do
	d=$t/aars/$(basename "$aar" .aar)
	if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
		rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
		done
		touch "$d"
	fi
	pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res"); pkgs+=("$pkg")
	fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
	--extra-packages "$extra"
# The app's Manifest class is checked in.
rm -f $t/generated-sources/r/com/pelmemex/shopalerts/Manifest.java
