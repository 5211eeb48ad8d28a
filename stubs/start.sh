#!/usr/bin/env bash
# Starts the stand-ins for the company's servers on 127.0.0.1: the sales web service + report service
# (stubs/server, JDK only, port 8080) and the FTP host (Debian's python3-pyftpdlib serving stubs/ftp, port 21).
# Usage: stubs/start.sh        start both in the background (PIDs in target/stubs.pid, logs in target/stub-server/)
#        stubs/start.sh stop   stop them again
set -euo pipefail
cd "$(dirname "$0")/.."
HTTP_PORT="${STUB_HTTP_PORT:-8080}"
FTP_PORT="${STUB_FTP_PORT:-21}"
PIDS=target/stubs.pid
OUT=target/stub-server

alive() { [ -f "$PIDS" ] && for p in $(cat "$PIDS"); do kill -0 "$p" 2>/dev/null || return 1; done; }

if [ "${1:-}" = "stop" ]; then
    if [ -f "$PIDS" ]; then
        for p in $(cat "$PIDS"); do kill "$p" 2>/dev/null || true; done
        rm -f "$PIDS"
        echo "stand-ins stopped"
    else
        echo "no $PIDS: nothing to stop"
    fi
    exit 0
fi

if alive; then
    echo "stand-ins already running (PIDs $(tr '\n' ' ' < "$PIDS")); stop with: stubs/start.sh stop"
    exit 0
fi

# Debian's python3 has pyftpdlib; a python3 earlier on PATH (pyenv, venv) may not.
PY=python3
if ! "$PY" -c 'import pyftpdlib' 2>/dev/null; then PY=/usr/bin/python3; fi
"$PY" -c 'import pyftpdlib' 2>/dev/null || { echo "python3-pyftpdlib missing: apt-get install -y python3-pyftpdlib" >&2; exit 1; }

mkdir -p "$OUT"
javac -encoding UTF-8 -d "$OUT" stubs/server/src/stub/server/*.java

java -cp "$OUT" stub.server.SalesServer "$HTTP_PORT" stubs/server/data "$OUT/journal.txt" > "$OUT/server.log" 2>&1 &
echo $! > "$PIDS"
"$PY" -m pyftpdlib -i 127.0.0.1 -p "$FTP_PORT" -u ismobile -P ismobile -d stubs/ftp -w > "$OUT/ftp.log" 2>&1 &
echo $! >> "$PIDS"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for i in $(seq 1 60); do
    if up "$HTTP_PORT" && up "$FTP_PORT"; then
        echo "sales web service: http://127.0.0.1:$HTTP_PORT/AtualizarDados/AtualizarDadosWSService and /EnviarPedido/EnviarPedidoWSService"
        echo "report service:    http://127.0.0.1:$HTTP_PORT/isview/relatorio (POST order JSON -> PDF)"
        echo "FTP host:          ftp://ismobile:ismobile@127.0.0.1:$FTP_PORT/ (root stubs/ftp)"
        echo "PIDs in $PIDS ($(tr '\n' ' ' < "$PIDS")), logs in $OUT/; stop with: stubs/start.sh stop  (or: kill \$(cat $PIDS))"
        exit 0
    fi
    if ! alive; then break; fi
    sleep 0.5
done
echo "stand-ins did not come up; see $OUT/server.log and $OUT/ftp.log" >&2
for p in $(cat "$PIDS"); do kill "$p" 2>/dev/null || true; done
rm -f "$PIDS"
exit 1
