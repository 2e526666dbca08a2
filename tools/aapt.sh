#!/usr/bin/env bash
# Unpacks the support library AARs (classes and resources) and runs aapt:
# R classes for the app and each AAR with resources, and the resource APK Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
	name="$(basename "$aar" .aar)"
	dir="$target/aar/$name"
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar")
	# test-only AARs (Robolectric's androidx.test) go on the test classpath alone
	classes="$target/classes"
	case "$name" in monitor|espresso-idling-resource) classes="$target/test-aar-classes" ;; esac
	if [ -f "$dir/classes.jar" ]; then
		(cd "$classes" && jar xf "$dir/classes.jar")
		rm -rf "$classes/META-INF"
	fi
	if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${res_args[@]}" \
	--extra-packages "$extra" \
	-A "$base/src/main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$target/generated-sources/r" \
	-F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.elnomex.dialoguedoodle
PROPS
