#!/usr/bin/env bash
# Makes the session-key server stand-in's own certificate and key (made once; the results are committed):
#   serverCert.der  self-signed RSA certificate that the server sends to SessionManager (RegistMessage)
#   serverKey.der   its private key, PKCS#8 DER, unencrypted; the stand-in opens the client's RSA-wrapped nonces with it
set -euo pipefail
cd "$(dirname "$0")"
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$T/k.pem" -out "$T/c.pem" -days 7300 -sha256 \
  -subj '/C=KR/O=Test/CN=Session Key Server Test'
openssl x509 -in "$T/c.pem" -outform DER -out serverCert.der
openssl pkcs8 -topk8 -nocrypt -in "$T/k.pem" -outform DER -out serverKey.der
