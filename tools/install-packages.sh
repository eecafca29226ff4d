#!/bin/sh
# Installs the Debian packages that the build needs: aapt (resources and R classes) and python3,
# which runs tools/android_build.py.
set -e
if command -v aapt >/dev/null && command -v python3 >/dev/null; then exit 0; fi
apt-get update
apt-get install -y aapt python3
