#!/bin/bash
# Installs the build's tools from Debian's packages where they are missing: aapt with the Android
# framework resources it links against, sqlite3 (makes the database asset) and unzip (AARs).
set -e
if ! command -v aapt >/dev/null || ! command -v sqlite3 >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res sqlite3 unzip >/dev/null
fi
