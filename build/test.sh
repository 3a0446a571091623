#!/usr/bin/env bash
# Builds the app and runs all tests; installs Debian's aapt, framework res and python3 first where missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v python3 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res python3
fi
mvn -B test
