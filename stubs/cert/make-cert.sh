#!/usr/bin/env bash
# Makes the test NPKI certificate that stands in for one a Korean CA issues (made once; the results are committed):
#   caCert.der      self-signed CA (o=yessign, one of CertUtil's CA folders); root and issuing CA at once
#   signCert.der    user certificate: keyUsage digitalSignature, a policy OID, the VID in subjectAltName
#   signPri.key     its PKCS#8 key, R value (randomNum) as attribute, encrypted pbeWithSHA1AndSEED-CBC
#   pbes2Pri.key    the same RSA key encrypted PBES2 (PBKDF2-HmacSHA1, SEED-CBC), no R value
#   expiredCert.der a certificate of the same CA that expired in 2021
#   ca.crl          CRL of the CA revoking only expiredCert; revoked.crl also revokes signCert
#   password.txt    the key password; idn.txt the IDN that the VID binds
#   other/          caCert.der and signCert.der of a second run: another CA under the same name
# Needs openssl 3 (SEED from its legacy provider) and xxd.
set -euo pipefail
cd "$(dirname "$0")"
PW='qwer1234!'; IDN='1234567890'; ITER=2048; POLICY='1.2.410.200004.5.1.1.5'
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
LEG='-provider legacy -provider default'
hex() { xxd -p | tr -d '\n'; }

cat > "$T/ca.cnf" <<EOF
[ca]
default_ca=c
[c]
database=$T/index.txt
new_certs_dir=$T
certificate=$T/ca.pem
private_key=$T/ca.key
serial=$T/serial
default_md=sha256
policy=p
unique_subject=no
default_crl_days=3650
[p]
countryName=optional
organizationName=optional
organizationalUnitName=optional
commonName=supplied
[v3ca]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
EOF
touch "$T/index.txt"; echo 1A2B3C01 > "$T/serial"
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$T/ca.key" -out "$T/ca.pem" -days 7300 -sha256 \
  -subj '/C=KR/O=yessign/OU=AccreditedCA/CN=yessignCA Test' -config "$T/ca.cnf" -extensions v3ca
openssl genrsa -out "$T/u.key" 2048 2>/dev/null
openssl req -new -key "$T/u.key" -out "$T/u.csr" -subj '/C=KR/O=yessign/OU=personal4IB/OU=TEST/CN=TestUser()0012345678'

# VID = SHA-256(SHA-256(DER SEQUENCE { PrintableString IDN, BIT STRING R }))
R=$(openssl rand -hex 20)
printf '30%02x13%02x%s0315%s%s' $((2 + ${#IDN} + 23)) ${#IDN} "$(printf %s "$IDN" | hex)" 00 "$R" | xxd -r -p > "$T/vidin"
VID=$(openssl dgst -sha256 -binary "$T/vidin" | openssl dgst -sha256 -binary | hex)
cat > "$T/u.ext" <<EOF
keyUsage=critical,digitalSignature,nonRepudiation
certificatePolicies=$POLICY
subjectAltName=otherName:1.2.410.200004.10.1.1;SEQUENCE:identifyData
crlDistributionPoints=URI:http://ca.example/crl/ca.crl
authorityKeyIdentifier=keyid
[identifyData]
realName=UTF8String:TestUser
userInfos=SEQUENCE:userInfos
[userInfos]
u=SEQUENCE:userInfo
[userInfo]
idType=OID:1.2.410.200004.10.1.1.1
vid=SEQUENCE:vid
[vid]
hashAlg=EXPLICIT:0,SEQUENCE:sha256
virtualID=FORMAT:HEX,OCTETSTRING:$VID
[sha256]
oid=OID:sha256
p=NULL
EOF
CA="openssl ca -batch -config $T/ca.cnf -notext -preserveDN -extfile $T/u.ext -in $T/u.csr"
$CA -out "$T/u.pem" -startdate 20260101000000Z -enddate 20351231235959Z 2>/dev/null
$CA -out "$T/x.pem" -startdate 20200101000000Z -enddate 20210101000000Z 2>/dev/null
openssl x509 -in "$T/ca.pem" -outform DER -out caCert.der
openssl x509 -in "$T/u.pem" -outform DER -out signCert.der
openssl x509 -in "$T/x.pem" -outform DER -out expiredCert.der
openssl ca -config "$T/ca.cnf" -revoke "$T/x.pem" 2>/dev/null
openssl ca -config "$T/ca.cnf" -gencrl -out "$T/ca.crl" 2>/dev/null
openssl ca -config "$T/ca.cnf" -revoke "$T/u.pem" -crl_reason keyCompromise 2>/dev/null
openssl ca -config "$T/ca.cnf" -gencrl -out "$T/revoked.crl" 2>/dev/null
openssl crl -in "$T/ca.crl" -outform DER -out ca.crl
openssl crl -in "$T/revoked.crl" -outform DER -out revoked.crl

# PKCS#8 PrivateKeyInfo with the R value: [0] { Attribute { randomNum, SET { BIT STRING R } } }
cat > "$T/p8.cnf" <<EOF
asn1=SEQUENCE:pk
[pk]
ver=INT:0
alg=SEQUENCE:rsa
key=FORMAT:HEX,OCTETSTRING:$(openssl rsa -in "$T/u.key" -outform DER -traditional 2>/dev/null | hex)
attrs=IMPLICIT:0,SET:attrs
[rsa]
oid=OID:rsaEncryption
p=NULL
[attrs]
a=SEQUENCE:attr
[attr]
oid=OID:1.2.410.200004.10.1.1.3
v=SET:rv
[rv]
r=FORMAT:HEX,BITSTRING:$R
EOF
openssl asn1parse -genconf "$T/p8.cnf" -noout -out "$T/p8.der"

# pbeWithSHA1AndSEED-CBC: DK = PBKDF1-SHA1(password, salt, ITER), key = DK[0..16], IV = SHA-1(DK[16..20])[0..16]
SALT=$(openssl rand -hex 8)
DK=$( { printf %s "$PW"; printf %s "$SALT" | xxd -r -p; } | openssl dgst -sha1 -binary | hex)
for ((i = 1; i < ITER; i++)); do DK=$(printf %s "$DK" | xxd -r -p | openssl dgst -sha1 -binary | hex); done
IV=$(printf %s "${DK:32:8}" | xxd -r -p | openssl dgst -sha1 -binary | hex)
openssl enc -seed-cbc $LEG -K "${DK:0:32}" -iv "${IV:0:32}" -in "$T/p8.der" -out "$T/ct"
cat > "$T/epk.cnf" <<EOF
asn1=SEQUENCE:epk
[epk]
alg=SEQUENCE:alg
data=FORMAT:HEX,OCTETSTRING:$(hex < "$T/ct")
[alg]
oid=OID:1.2.410.200004.1.15
p=SEQUENCE:pbe
[pbe]
salt=FORMAT:HEX,OCTETSTRING:$SALT
iter=INT:$ITER
EOF
openssl asn1parse -genconf "$T/epk.cnf" -noout -out signPri.key
openssl pkcs8 -topk8 -in "$T/u.key" -outform DER -out pbes2Pri.key $LEG -v2 seed-cbc -v2prf hmacWithSHA1 -iter $ITER -passout "pass:$PW"
printf '%s\n' "$PW" > password.txt
printf '%s\n' "$IDN" > idn.txt
