#!/usr/bin/env bash
# Starts the app as Android does, under Robolectric, against the backend stand-in (stubs/backend.py),
# and prints what the main screen shows. Native graphics (PNG screenshots) only where Robolectric has them.
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -B -q -Dstyle.color=never test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" 2>&1 \
  | grep -vE 'ResourceType W|no default translation|Robolectric\] WARN'
