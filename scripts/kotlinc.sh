#!/bin/sh
# Compiles the Kotlin sources (reading the Java ones beside them) with Kotlin 1.7.22's embeddable
# compiler, the one that the kotlin-android-extensions plugin for kotlinx.android.synthetic fits.
set -e
cd "$(dirname "$0")/.."
T=target
java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 1.8 -Xuse-old-class-files-reading -d $T/classes -cp "$(cat $T/classpath.txt):$T/classes" \
    -Xplugin=$T/plugins/kotlin-android-extensions.jar \
    -P plugin:org.jetbrains.kotlin.android:package=com.velbevo.FastShootPiPuls \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    src/main/java stubs/java $T/generated-sources/r
