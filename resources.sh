#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, links the app's resources
# with the Support Library's using Debian's aapt, and compiles the R classes into target/classes.
set -e
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" target/aar target/classes
res=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # androidx.test's AARs serve only the tests: surefire puts their classes on its class path.
    case "$dir" in */androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
javac -nowarn -d target/classes $(find "$gen" -name '*.java')
