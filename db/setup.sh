#!/bin/bash
# Installs PostgreSQL 15 + PostGIS 3 from Debian when missing, starts the cluster, creates role and
# database rwbp and loads db/rwbp.sql into a new database (--reset drops it first). Run as root; can be run again.
set -e
cd "$(dirname "$0")"
if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 postgresql-15-postgis-3
fi
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(pg -c "select 1 from pg_roles where rolname = 'rwbp'")" = 1 ] || pg -c "create role rwbp login password 'rwbp'"
[ "$1" = --reset ] && pg -c "drop database if exists rwbp"
if [ "$(pg -c "select 1 from pg_database where datname = 'rwbp'")" != 1 ]; then
    pg -c "create database rwbp owner rwbp"
    pg -d rwbp -c "create extension postgis"
    PGPASSWORD=rwbp psql -h localhost -U rwbp -d rwbp -v ON_ERROR_STOP=1 -q -f rwbp.sql
fi
