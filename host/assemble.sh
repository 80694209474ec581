#!/bin/bash
# Assemble a minimal Eclipse IDE (plugins/ + configuration/config.ini) from Maven Central jars.
# Usage: host/assemble.sh   env: ARCH=x86_64/aarch64, ROOT (default host/ide), MVN_ARGS (extra Maven arguments)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=${ROOT:-$HERE/ide}
ARCH=${ARCH:-$(uname -m | sed 's/arm64/aarch64/')}
JARS=$ROOT/jars; ECL=$ROOT/eclipse; BND=$ROOT/tools/biz.aQute.bnd-7.1.0.jar
mkdir -p "$ROOT/tools"
t0=$(date +%s)
rm -rf "$JARS"
mvn -B -q -f "$HERE/pom.xml" -Dswt.arch="$ARCH" ${MVN_ARGS:-} dependency:copy-dependencies -DoutputDirectory="$JARS"
[ -f "$BND" ] || mvn -B -q -f "$HERE/pom.xml" dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$ROOT/tools"
echo "maven resolution+copy: $(( $(date +%s) - t0 ))s"

rm -rf "$ECL"; mkdir -p "$ECL/plugins" "$ECL/configuration" "$ROOT/wrap"
bsn_of() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }
# plain jars -> OSGi bundles (names as e4.ui.css.core's Require-Bundle / Import-Package expect)
declare -A WRAP=(
  [batik-css]=org.apache.batik.css [batik-util]=org.apache.batik.util [batik-i18n]=org.apache.batik.i18n
  [batik-constants]=org.apache.batik.constants [batik-shared-resources]=org.apache.batik.shared.resources
  [xmlgraphics-commons]=org.apache.xmlgraphics [xml-apis-ext]=org.w3c.dom.svg.sac )
# bundles whose manifest has hard imports nobody provides (commons-jxpath 1.3: javax.servlet*, jdom, beanutils;
# needed by e4.emf.xpath up to ~2025): re-wrap with the same BSN and all imports optional
REWRAP=" commons-jxpath "
for j in "$JARS"/*.jar; do
  f=$(basename "$j"); base=${f%.jar}; name=${base%-*}; ver=${base##*-}
  if [ -n "$(bsn_of "$j")" ] && [[ "$REWRAP" == *" $name "* ]]; then
    WRAP[$name]=$(bsn_of "$j")
  elif [ -n "$(bsn_of "$j")" ]; then cp "$j" "$ECL/plugins/"; continue; fi
  if [ -n "${WRAP[$name]:-}" ]; then
    bsn=${WRAP[$name]}
    pver=$ver; [ "$name" = xml-apis-ext ] && pver=1.3.0   # e4 css imports org.w3c.css.sac;version="1.3.0"
    osgiver=$(echo "$ver" | awk -F. '{printf "%d.%d.%d", $1, ($2==""?0:$2), ($3==""?0:$3)}')
    cat > "$ROOT/wrap/$name.bnd" <<B
Bundle-SymbolicName: $bsn
Bundle-Version: $osgiver
Export-Package: *;version=$pver
Import-Package: *;resolution:=optional
-noee: true
B
    java -jar "$BND" wrap -f -b "$bsn" -v "$osgiver" -p "$ROOT/wrap/$name.bnd" -o "$ECL/plugins/$bsn-$osgiver.jar" "$j"
    echo "wrapped $f -> $bsn $osgiver"
  else
    echo "skipped (no OSGi manifest): $f"
  fi
done

# config.ini: every bundle installed; the few that must be active get a start level
{
  echo "osgi.bundles=\\"
  for b in "$ECL"/plugins/*.jar; do
    bn=$(basename "$b"); bsn=$(bsn_of "$b")
    case "$bsn" in
      org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
      org.eclipse.equinox.common) s="@2:start";;
      org.apache.felix.scr|org.eclipse.equinox.event) s="@2:start";;
      org.eclipse.core.runtime) continue;;   # added last with @start
      org.eclipse.swt.gtk.linux.*) s="";;   # fragment: never started
      *) s="";;
    esac
    echo "  reference:file:$ECL/plugins/$bn$s,\\"
  done
  echo "  reference:file:$ECL/plugins/$(ls "$ECL/plugins" | grep -m1 '^org.eclipse.core.runtime-')@start"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.framework=file:$ECL/plugins/$(ls "$ECL/plugins" | grep -m1 '^org.eclipse.osgi-')"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.configuration.cascaded=false"
  echo "eclipse.ignoreApp=false"
  echo "osgi.noShutdown=false"
  echo "osgi.instance.area.default=file:$ROOT/workspace"
} > "$ECL/configuration/config.ini"
echo "bundles: $(ls "$ECL/plugins" | wc -l), size: $(du -sh "$ECL/plugins" | cut -f1), total $(( $(date +%s) - t0 ))s"
