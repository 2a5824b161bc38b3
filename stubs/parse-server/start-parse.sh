#!/usr/bin/env bash
# Start this project's Parse backend for tests: PostgreSQL 15 + the real parse-server 9.10.0 from npm
# (config in server/index.js) on 127.0.0.1 (installs what is missing). Stop: stop-parse.sh.
#   ./start-parse.sh           start (idempotent), wait for /parse/health
#   ./start-parse.sh --fresh   also drop and recreate the database (and stored files)
# Env: PARSE_PORT (1337), PG_PORT (5433), PARSE_STATE (<dir>/state), PARSE_POSTGIS=1,
#      PARSE_APP_ID/PARSE_CLIENT_KEY/PARSE_MASTER_KEY (testAppId/testClientKey/testMasterKey)
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SERVER_DIR="$DIR/server"
STATE="${PARSE_STATE:-$DIR/state}"
PARSE_PORT="${PARSE_PORT:-1337}"
PG_PORT="${PG_PORT:-5433}"
PG_BIN=/usr/lib/postgresql/15/bin
PGDATA="$STATE/pg"
HEALTH="http://127.0.0.1:$PARSE_PORT/parse/health"
export PARSE_PORT PARSE_DATABASE_URI="${PARSE_DATABASE_URI:-postgres://postgres@127.0.0.1:$PG_PORT/parse}"

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
log() { echo "[start-parse] $*"; }

# 1. install what is missing -------------------------------------------------
if [ ! -x "$PG_BIN/initdb" ]; then
  log "installing postgresql-15 (apt)"
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
fi
# PostGIS only matters for GeoPoint queries ($near..., $within...): PARSE_POSTGIS=1
if [ "${PARSE_POSTGIS:-0}" = 1 ] && [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  log "installing postgresql-15-postgis-3 (apt)"
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15-postgis-3 >/dev/null
fi
command -v node >/dev/null || { echo "node (>= 20.19) is required" >&2; exit 1; }
# (again when the lock file is newer than what npm last installed)
if [ ! -f "$SERVER_DIR/node_modules/parse-server/package.json" ] || [ "$SERVER_DIR/package-lock.json" -nt "$SERVER_DIR/node_modules/.package-lock.json" ]; then
  log "installing parse-server (npm ci)"
  (cd "$SERVER_DIR" && npm ci --no-audit --no-fund --loglevel=error)
fi

mkdir -p "$STATE"
[ "$(id -u)" = 0 ] && chown postgres:postgres "$STATE"   # postgres must write here

# 2. PostgreSQL (own cluster in $PGDATA, not systemd) -------------------------
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  log "initdb $PGDATA"
  as_pg "$PG_BIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
fi
if ! as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  log "starting postgres on 127.0.0.1:$PG_PORT"
  as_pg "$PG_BIN/pg_ctl" -D "$PGDATA" -l "$STATE/postgres.log" -w -t 60 \
    -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $PGDATA -c fsync=off" start >/dev/null
fi
PSQL=(psql -h 127.0.0.1 -p "$PG_PORT" -U postgres -v ON_ERROR_STOP=1 -qAt)
if [ "${1:-}" = "--fresh" ]; then
  if [ -f "$STATE/parse-server.pid" ] && kill -0 "$(cat "$STATE/parse-server.pid")" 2>/dev/null; then
    echo "--fresh: stop parse-server first (stop-parse.sh)" >&2; exit 1
  fi
  log "dropping database parse"
  "${PSQL[@]}" -c "DROP DATABASE IF EXISTS parse" postgres
  rm -rf "$STATE/files"
fi
if [ -z "$("${PSQL[@]}" -c "SELECT 1 FROM pg_database WHERE datname='parse'" postgres)" ]; then
  "${PSQL[@]}" -c "CREATE DATABASE parse" postgres
fi
if [ -f /usr/share/postgresql/15/extension/postgis.control ]; then
  "${PSQL[@]}" -c "CREATE EXTENSION IF NOT EXISTS postgis" parse
fi

# 3. parse-server ---------------------------------------------------------------
if curl -fsS -m 2 "$HEALTH" 2>/dev/null | grep -q '"ok"'; then
  log "parse-server already answers on $HEALTH"; exit 0
fi
log "starting parse-server on 127.0.0.1:$PARSE_PORT"
rm -f "$STATE/parse-server.pid"
# cwd = $STATE: the files adapter stores uploads under ./files; node writes its own pid file
# (all of the subshell's stdio goes to the log: a caller piping this script, e.g.
#  into tee, must not wait on a pipe the server keeps open)
(cd "$STATE" && PARSE_PID_FILE="$STATE/parse-server.pid" exec nohup node "$SERVER_DIR/index.js") \
  >"$STATE/parse-server.log" 2>&1 </dev/null &
for _ in $(seq 1 100); do [ -s "$STATE/parse-server.pid" ] && break; sleep 0.1; done
PID=$(cat "$STATE/parse-server.pid" 2>/dev/null || echo none)
for _ in $(seq 1 600); do
  if curl -fsS -m 1 "$HEALTH" 2>/dev/null | grep -q '"ok"'; then
    log "ready: http://127.0.0.1:$PARSE_PORT/parse (pid $PID, log $STATE/parse-server.log)"; exit 0
  fi
  if [ "$PID" = none ] || ! kill -0 "$PID" 2>/dev/null; then break; fi
  sleep 0.1
done
echo "parse-server did not become healthy; last log lines:" >&2
tail -n 30 "$STATE/parse-server.log" >&2
exit 1
