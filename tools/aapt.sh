#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path, mends the
# three things in their values that Debian's aapt v1 rejects, and runs aapt once for the app's
# resource apk and R classes. Also tells Robolectric where the manifest and the apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
out=$target/aar
gen=$target/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$out/_ids/values"

res_args=() packages=()
for aar in "$target"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  unzip -q -o "$aar" -d "$dir"
  # androidx.test is only for the tests
  classes=$target/classes
  [[ $name == monitor-* || $name == espresso-* ]] && classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$classes"
  done
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    awk '$2 == "id" { print "  <item type=\"id\" name=\"" $3 "\"/>" }' "$dir/R.txt" >>"$out/_ids.txt"
  fi
  if [[ -d $dir/res ]]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
      s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g;'
    res_args+=(-S "$dir/res")
  fi
done
{ echo '<resources>'; sort -u "$out/_ids.txt"; echo '</resources>'; } >"$out/_ids/values/ids.xml"

extra=$(printf '%s\n' it.ixdevex.muam "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -S "$out/_ids" \
  -A src/main/assets -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

base=$(pwd)
cat >"$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=it.galratia.nomapalermo
EOF
