#!/usr/bin/env bash
# README's start command: bash tools/start.sh [email password]
# Builds the app, starts the server stand-in on a free port of 127.0.0.1, runs the launcher (tools/launcher, the
# host's part, under Robolectric) against it, then stops the server. Screens: target/screens/ (PNGs, texts.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -ntp -Pstart test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
: > target/server.log
java -cp "target/classes:$(cat target/classpath.txt)" com.qualadex.server.ServerStandIn 0 > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER; wait $SERVER 2>/dev/null || true' EXIT
until grep -q '^Server stand-in at http' target/server.log; do kill -0 $SERVER; sleep 0.2; done
API=$(sed -n 's/^Server stand-in at //p' target/server.log)
echo "Server stand-in at $API"
mvn -B -q -ntp -Pstart test -Dtest=Launcher -Dmaven.test.redirectTestOutputToFile=true \
    -Dqualadex.api.base="$API" -Dlauncher.email="${1:-}" -Dlauncher.password="${2:-}"
cat target/screens/texts.txt
