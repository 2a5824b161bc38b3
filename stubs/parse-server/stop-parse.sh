#!/usr/bin/env bash
# Stop this project's Parse backend for tests: what start-parse.sh started (by pid file / pg_ctl). --wipe also deletes the data.
set -uo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STATE="${PARSE_STATE:-$DIR/state}"
PGDATA="$STATE/pg"
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if [ -f "$STATE/parse-server.pid" ]; then
  PID=$(cat "$STATE/parse-server.pid")
  if kill -0 "$PID" 2>/dev/null; then
    kill "$PID"
    for _ in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
    echo "[stop-parse] parse-server (pid $PID) stopped"
  fi
  rm -f "$STATE/parse-server.pid"
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
  as_pg /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null && echo "[stop-parse] postgres stopped"
fi
if [ "${1:-}" = "--wipe" ]; then rm -rf "$STATE"; echo "[stop-parse] $STATE removed"; fi
exit 0
