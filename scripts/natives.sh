#!/bin/sh
# Builds the native stand-ins in stubs/c (each NAME.c becomes target/native/libNAME.so) with the
# machine's gcc; the tests find them through java.library.path.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/native
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/c/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o target/native/lib$(basename "$c" .c).so "$c"
done
