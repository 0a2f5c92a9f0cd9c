#!/usr/bin/env bash
# Points the host names that the app's code names at this machine, for tests and the start
# command: a hosts file for the JVM (jdk.net.hosts.file) and a TLS key and trust store for the
# local server's HTTPS listener, whose certificate names every such host.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t"
hosts=$(grep -rhoE 'https?://[a-z0-9.-]+\.example' "$base/src/main/java" | sed -E 's#https?://##' | sort -u)
{ for h in $hosts; do echo "127.0.0.1 $h"; done; echo "127.0.0.1 localhost"; } > "$t/local-hosts"
# the certificate is made again when the list of hosts changes
[ -f "$t/localserver-trust.p12" ] && cmp -s "$t/local-hosts" "$t/local-hosts.cert" && exit 0
cp "$t/local-hosts" "$t/local-hosts.cert"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
rm -f "$t/localserver.p12" "$t/localserver.crt" "$t/localserver-trust.p12"
keytool -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localserver \
  -ext "SAN=$san" -keystore "$t/localserver.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias local -keystore "$t/localserver.p12" -storepass changeit -file "$t/localserver.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias local -file "$t/localserver.crt" -keystore "$t/localserver-trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
