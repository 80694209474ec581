#!/bin/bash
# Start the assembled Eclipse workbench in the background, on $DISPLAY, or under a new Xvfb when
# DISPLAY is unset. Usage: run.sh [extra eclipse args...]
# env: ROOT (default host/ide), JAVA (default java), DROPINS (space-separated bundle jars/dirs added
# to osgi.bundles), JAVA_EXTRA (extra JVM options)
set -euo pipefail
ROOT=${ROOT:-$(cd "$(dirname "$0")" && pwd)/ide}; ECL=$ROOT/eclipse
JAVA=${JAVA:-java}
if [ -z "${DISPLAY:-}" ]; then
  DN=99; while [ -e /tmp/.X$DN-lock ]; do DN=$((DN + 1)); done
  export DISPLAY=:$DN GSETTINGS_BACKEND=memory   # no dconf/dbus session under Xvfb
  Xvfb :$DN -screen 0 1280x900x24 -nolisten tcp >"$ROOT/xvfb.log" 2>&1 & echo $! > "$ROOT/xvfb.pid"
  for i in $(seq 50); do [ -S /tmp/.X11-unix/X$DN ] && break; sleep 0.1; done
fi
mkdir -p "$ROOT/workspace"
# fresh OSGi state each run (bundle list comes from config.ini)
rm -rf "$ECL/configuration/org.eclipse.osgi" "$ECL/configuration/"*.log
[ -f "$ECL/configuration/config.ini.base" ] || cp "$ECL/configuration/config.ini" "$ECL/configuration/config.ini.base"
cp "$ECL/configuration/config.ini.base" "$ECL/configuration/config.ini"
for d in ${DROPINS:-}; do
  sed -i "s#^osgi.bundles=\\\\#&\n  reference:file:$(readlink -f "$d"),\\\\#" "$ECL/configuration/config.ini"
done
echo "start $(date +%s.%N)" > "$ROOT/eclipse.out"
"$JAVA" -Xmx1g -Dosgi.install.area=file:$ECL/ -Dosgi.configuration.area=file:$ECL/configuration/ \
  -Dorg.eclipse.swt.internal.gtk.disablePrinting=true \
  ${JAVA_EXTRA:-} \
  -jar $(ls "$ECL"/plugins/org.eclipse.equinox.launcher-*.jar) -install "$ECL" \
  -configuration "$ECL/configuration" -data "$ROOT/workspace" -consoleLog -nosplash "$@" \
  >>"$ROOT/eclipse.out" 2>&1 &
echo $! > "$ROOT/eclipse.pid"
echo "eclipse pid $(cat "$ROOT/eclipse.pid"), DISPLAY=$DISPLAY, log $ROOT/eclipse.out, stop with host/stop.sh"
