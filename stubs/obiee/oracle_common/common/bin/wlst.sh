#!/bin/bash
# Stand-in for the WebLogic scripting tool (not the real tool): runs the script with python3 after
# the service-instance functions of wlst.py.
exec python3 "$(dirname "$0")/wlst.py" "$@"
