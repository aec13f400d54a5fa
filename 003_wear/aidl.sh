#!/usr/bin/env bash
# Run in generate-sources: Java from the AIDL interfaces (Debian's aidl tool).
set -euo pipefail
cd "$(dirname "$0")"
OUT=${1:-target}/generated-sources/aidl
rm -rf "$OUT" && mkdir -p "$OUT"
find src/main/aidl -name '*.aidl' | while read -r f; do
  grep -q '^parcelable' "$f" || aidl -Isrc/main/aidl -o"$OUT" "$f"
done
