#!/bin/bash
# Copies src/main/java to <build dir>/staged-src, leaving out the first-commit sources that the
# list (default build/not-yet-compiling.txt; paths below src/main/java, '#' starts a comment) names.
set -e
T=${1:-target}; LIST=${2:-build/not-yet-compiling.txt}
rm -rf "$T/staged-src"; mkdir -p "$T"; cp -r src/main/java "$T/staged-src"
grep -v '^\s*\(#\|$\)' "$LIST" | while read -r f; do rm -f "$T/staged-src/$f"; done
