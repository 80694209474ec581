#!/bin/bash
# Builds the plug-in, assembles the Eclipse IDE from Maven Central on the first run (into host/ide),
# and starts it with the plug-in installed and the plug-in's key scheme selected.
# Eclipse runs on $DISPLAY, or under Xvfb when DISPLAY is unset; host/stop.sh ends it.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
cd "$HERE"
mvn -B -q package -DskipTests
[ -f host/ide/eclipse/configuration/config.ini ] || host/assemble.sh
DROPINS="$HERE/target/com.example.viplugin.eclipse.layer-1.0.0.jar" \
JAVA_EXTRA="-Declipse.pluginCustomization=$HERE/host/plugin_customization.ini ${JAVA_EXTRA:-}" \
  host/run.sh "$@"
