#!/usr/bin/env bash
# Run by Maven at generate-sources (pom.xml). Does what an Android build would: unpacks the AARs of the class paths
# (listed by maven-dependency-plugin), runs aapt for R (final ids) and target/resources.ap_, writes Robolectric's
# test_config.properties, and starts target/classes and target/test-classes afresh as copies of the AARs' classes.
set -euo pipefail
ROOT=$(pwd)
BUILD_DIR=${BUILD_DIR:-$ROOT/target}
MANIFEST=$ROOT/src/main/AndroidManifest.xml
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AARS=$BUILD_DIR/aars
CLASSES=$BUILD_DIR/aar-classes            # the AARs' classes and R; target/classes starts each build as a copy
TEST_CLASSES=$BUILD_DIR/aar-test-classes  # the test-only AARs' classes; the same for target/test-classes
mkdir -p "$AARS" "$CLASSES" "$TEST_CLASSES"

# AARs
unpack() { # unpack <aar> <classes dir>
  local aar=$1 name dir
  name=$(basename "$aar" .aar); dir=$AARS/$name
  if [ ! -f "$dir/.done" ] || [ ! -f "$2/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" >/dev/null; fi
    done
    rm -rf "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2"/META-INF/versions "$2"/module-info.class
    if [ -d "$dir/res" ]; then  # aapt reads no <id name="x"/> in values files
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done" "$2/.aar-$name"
  fi
  echo "$name"
}
split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
MAIN_AARS=$(split "$BUILD_DIR/aars-main.txt" | sort -u)
TEST_AARS=$(comm -13 <(echo "$MAIN_AARS") <(split "$BUILD_DIR/aars-test.txt" | sort -u))
RES_ARGS=() PKGS=()
for aar in $MAIN_AARS; do
  name=$(unpack "$aar" "$CLASSES")
  [ -d "$AARS/$name/res" ] && [ -n "$(ls -A "$AARS/$name/res")" ] && RES_ARGS+=(-S "$AARS/$name/res")
  pkg=$(grep -o 'package="[^"]*"' "$AARS/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in $TEST_AARS; do unpack "$aar" "$TEST_CLASSES" >/dev/null; done

# aapt: R and the resource APK (skipped when nothing changed since the last run)
PKGS+=(com.talnotec.exoplayer)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.talnotec.app | paste -sd:)
APK=$BUILD_DIR/resources.ap_
GEN=$BUILD_DIR/generated-sources/r
STAMP=$BUILD_DIR/aapt.args
ARGS="$MANIFEST ${RES_ARGS[*]} $EXTRA"
if [ ! -f "$APK" ] || [ ! -f "$CLASSES/com/talnotec/app/R.class" ] || [ "$(cat "$STAMP" 2>/dev/null)" != "$ARGS" ] || [ -n "$(find "$MANIFEST" "$ROOT/src/main/res" "$ROOT/src/main/assets" -newer "$APK" 2>/dev/null | head -1)" ]; then
  rm -rf "$GEN" "$APK"; mkdir -p "$GEN"
  ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK_RES" -J "$GEN" --extra-packages "$EXTRA" -F "$APK"
  find "$GEN" -name R.java > "$BUILD_DIR/r-sources.txt"
  javac -nowarn -encoding UTF-8 --release 17 -d "$CLASSES" @"$BUILD_DIR/r-sources.txt"
  echo "$ARGS" > "$STAMP"
fi

# Robolectric's test config
CFG=$BUILD_DIR/generated-test-config/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=com.talnotec.app
PROPS

# fresh class directories
rm -rf "$BUILD_DIR/classes" "$BUILD_DIR/test-classes" "$BUILD_DIR/kotlin-classes" "$BUILD_DIR/kotlin-test-classes"
cp -al "$CLASSES" "$BUILD_DIR/classes"
cp -al "$TEST_CLASSES" "$BUILD_DIR/test-classes"
