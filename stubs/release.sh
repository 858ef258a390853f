#!/usr/bin/env bash
# Update server stand-in: builds a real signed release APK of this app at version $1, build $2, and its mobile.json
# from its real size and SHA-256, in target/stub/www. Makes the signing and TLS keys once; none is committed.
set -e
cd "$(dirname "$0")/.."
version=${1:-1.4.0} build=${2:-7} stub=target/stub key=(-storetype PKCS12 -storepass changeit -keyalg RSA -validity 3650)
mkdir -p $stub/www/downloads $stub/asset
[ -f $stub/signing.p12 ] || keytool -genkeypair -keystore $stub/signing.p12 -alias release -dname CN=release "${key[@]}"
[ -f $stub/signing.der ] || keytool -exportcert -keystore $stub/signing.p12 -storepass changeit -alias release -file $stub/signing.der
[ -f $stub/tls.p12 ] || keytool -genkeypair -keystore $stub/tls.p12 -alias tls -dname CN=game-downloads.example -ext SAN=dns:game-downloads.example "${key[@]}"
head -c 1100000 /dev/urandom > $stub/asset/release.bin
path=$(grep -o '"/downloads/[A-Za-z]*-Android-"' src/main/java/games/projectabyss/client/UpdatePolicy.java | head -1 | tr -d '"')$version.apk
bash link.sh --version-code "$build" --version-name "$version" --replace-version -0 bin -A $stub/asset -F $stub/unsigned.apk
apksigner sign --ks $stub/signing.p12 --ks-pass pass:changeit --v4-signing-enabled false --in $stub/unsigned.apk --out $stub/www$path
size=$(stat -c %s $stub/www$path) sha256=$(sha256sum $stub/www$path | cut -c1-64)
printf '{"schema":1,"android":{"version":"%s","build":%s,"size":%s,"sha256":"%s","url":"https://game-downloads.example%s","packageId":"games.projectabyss.client"}}\n' \
  "$version" "$build" "$size" "$sha256" "$path" > $stub/www/downloads/mobile.json
