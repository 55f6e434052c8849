#!/bin/bash
# Copies src/main/java to target/staged-src, leaving out the first-commit sources that
# build/not-yet-compiling.txt names (paths below src/main/java; '#' starts a comment).
set -e
rm -rf target/staged-src; mkdir -p target; cp -r src/main/java target/staged-src
grep -v '^\s*\(#\|$\)' build/not-yet-compiling.txt | while read -r f; do rm -f "target/staged-src/$f"; done
