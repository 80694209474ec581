#!/bin/bash
# Stop the Eclipse and Xvfb processes that run.sh started (by recorded pid only).
ROOT=${ROOT:-$(cd "$(dirname "$0")" && pwd)/ide}
for f in eclipse.pid xvfb.pid; do [ -f "$ROOT/$f" ] && kill "$(cat "$ROOT/$f")" 2>/dev/null; rm -f "$ROOT/$f"; done
