#!/usr/bin/env bash
# Builds the app and runs every test on a clean checkout: installs Debian's aapt, framework-res, unzip and
# sqlite3 when they are missing, then runs plain Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null \
    || ! command -v sqlite3 >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip sqlite3
fi
mvn -B -ntp clean test "$@"
