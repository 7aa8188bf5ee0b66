#!/usr/bin/env bash
# Regenerates the test TLS material: server.p12 (GreenMail + the stand-in HTTPS host) and trust.p12 (what the
# test/start JVM trusts). Every name in NAMES must also be in ../hosts (mapped to 127.0.0.1). Password: changeit.
set -euo pipefail
cd "$(dirname "$0")"
NAMES="localhost example.test autoconfig.example.test autodiscover.example.test imap.example.test smtp.example.test
unsubscribe.example.test autoconfig.thunderbird.net downloads.example vendor.example updates.example
generativelanguage.googleapis.com openidconnect.googleapis.com graph.microsoft.com api.login.yahoo.com api.login.aol.com
imap.mail.yahoo.com smtp.mail.yahoo.com imap.aol.com smtp.aol.com imap.gmail.com smtp.gmail.com"
# 127.0.0.1 also as a DNS name: JavaMail matches only DNS names when the JDK's HostnameChecker is out of reach (as on
# Android), so a manual setup with host 127.0.0.1 passes its identity check.
san="ip:127.0.0.1,dns:127.0.0.1"; for n in $NAMES; do san="$san,dns:$n"; done
rm -f server.p12 trust.p12 server.crt
keytool -genkeypair -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=localhost, O=GuruMail test host" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore server.p12 -storepass changeit -alias server -rfc -file server.crt >/dev/null 2>&1
keytool -importcert -noprompt -keystore trust.p12 -storetype PKCS12 -storepass changeit -alias server -file server.crt >/dev/null 2>&1
rm -f server.crt
printf '127.0.0.1 %s\n' $NAMES > ../hosts
