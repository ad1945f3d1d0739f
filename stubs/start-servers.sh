#!/usr/bin/env bash
# Starts the app's servers on this machine and leaves them running: PostgreSQL (Debian's) for the
# Parse Server, and stubs/backend/server.js (Parse Server with cloud/main.js, the backend and
# one-time code stand-ins). Installs what is missing first. Safe to run again.
# The backend's TLS certificate for the host names in stubs/hosts is made here once, with the
# trust store the tests' JVM is given (TLS_DIR, as pom.xml's tls.dir).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
PGDATA=${PGDATA:-/tmp/drarevio-pg}
PGPORT=${PGPORT:-54329}
LOG=${LOG:-/tmp/drarevio-servers.log}
export TLS_DIR=${TLS_DIR:-/tmp/drarevio-tls}
if [ ! -f "$TLS_DIR/trust.p12" ]; then
  mkdir -p "$TLS_DIR"
  names=$(grep '^127' "$here/hosts" | tr -s ' ' '\n' | tail -n +2 | sed 's/^/DNS:/' | paste -sd, -)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=backend.example -addext "subjectAltName=$names" \
    -keyout "$TLS_DIR/key.pem" -out "$TLS_DIR/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias backend -file "$TLS_DIR/cert.pem" -keystore "$TLS_DIR/trust.p12" \
    -storetype PKCS12 -storepass drarevio >/dev/null 2>&1
fi

if curl -fs http://localhost:1337/parse/health >/dev/null 2>&1; then
  exit 0
fi

PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1 || true)
if [ -z "$PGBIN" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
fi
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA" && chown postgres "$PGDATA"
  runuser -u postgres -- "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres >/dev/null
fi
if ! runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/log" -w \
    -o "-p $PGPORT -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null
fi
runuser -u postgres -- "$PGBIN/psql" -h /tmp -p "$PGPORT" -tAc "SELECT 1 FROM pg_database WHERE datname='drarevio'" | grep -q 1 \
  || runuser -u postgres -- "$PGBIN/createdb" -h /tmp -p "$PGPORT" drarevio

[ -d "$here/backend/node_modules/parse-server" ] || (cd "$here/backend" && npm install --no-audit --no-fund >/dev/null)
PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/drarevio" nohup node "$here/backend/server.js" >"$LOG" 2>&1 &
for _ in $(seq 1 60); do
  if curl -fs http://localhost:1337/parse/health >/dev/null 2>&1 && curl -fs -o /dev/null http://localhost/otp/inbox; then
    echo "servers up (log: $LOG)"
    exit 0
  fi
  sleep 1
done
echo "servers did not start; see $LOG" >&2
tail -20 "$LOG" >&2
exit 1
