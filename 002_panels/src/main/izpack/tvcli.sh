#!/bin/sh
# Starts TVCli from the installation folder; its tvcli.properties is read beside the jar.
exec java -jar "$(dirname "$0")/tvcli.jar" "$@"
