#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copy-dependencies copied every AAR (repository layout) into target/aars/main
# (compile scope) and target/aars/test (runtime + test scope). (unpack-dependencies
# fails: plexus-archiver has no 'aar' unarchiver.)
#   1. puts every AAR's classes.jar (+ libs/*.jar) on the class path by unzipping
#      it into target/classes (main) or target/test-classes (test)
#   2. runs Debian's aapt v1 once over app res + all AAR res -> R.java for the
#      app and every library package, and a resources APK (.ap_)
#   3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PACKAGE=$3 # $4: more packages to make R for
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS_MAIN=$TARGET/aars/main; AARS_TEST=$TARGET/aars/test
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
CLASSES=$TARGET/classes; TEST_CLASSES=$TARGET/test-classes
mkdir -p "$GEN" "$CLASSES" "$TEST_CLASSES"

unzip_classes() { # $1=aar root dir, $2=dest
  local jar
  for jar in "$1"/classes.jar "$1"/libs/*.jar; do
    # skip .kotlin_module files: newer-Kotlin module metadata can break kotlinc 1.7
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.kotlin_module' -d "$2" \
        2> >(grep -v 'caution: excluded filename not matched' >&2)
  done
  return 0
}

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# explode every x.aar into x/ (next to it)
while IFS= read -r aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
done < <(find "$AARS_MAIN" "$AARS_TEST" -name '*.aar' 2>/dev/null)

# AARs whose res/ is NOT given to aapt (their package still gets an R class).
# androidx 1.0.0 == support 28.0.0 renamed: both res sets together make aapt v1
# fail with 'Attribute "x" already defined with incompatible format' (enum attrs).
SKIP_RES_REGEX=${SKIP_RES_REGEX:-/aars/[a-z]+/androidx/}

res_args=(-S "$BASEDIR/src/main/res")
extra=(${4:-}) # the application id, whose R the code also uses
for scope in main test; do
  [ "$scope" = main ] && dest=$CLASSES || dest=$TEST_CLASSES
  [ -d "$TARGET/aars/$scope" ] || continue
  while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    unzip_classes "$dir" "$dest"
    pkg=$(manifest_package "$manifest")
    if [ -d "$dir/res" ] && ! [[ "$dir" =~ $SKIP_RES_REGEX ]]; then res_args+=(-S "$dir/res"); fi
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then extra+=("$pkg"); fi
  done < <(find "$TARGET/aars/$scope" -name AndroidManifest.xml | sort)
done

extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$BASEDIR/src/main/AndroidManifest.xml"
     -I "$FRAMEWORK"
     "${res_args[@]}"
     --custom-package "$APP_PACKAGE"
     --extra-packages "$extra_csv"
     -J "$GEN" -F "$APK")
[ -d "$BASEDIR/src/main/assets" ] && cmd+=(-A "$BASEDIR/src/main/assets")
printf '%q ' "${cmd[@]}" > "$TARGET/aapt-command.txt"; echo >> "$TARGET/aapt-command.txt"
"${cmd[@]}"

# Robolectric (binary resources mode, the default) only needs android_resource_apk:
# the manifest is read from the .ap_. android_merged_resources/_assets are ignored
# in binary mode; android_merged_manifest is optional.
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
