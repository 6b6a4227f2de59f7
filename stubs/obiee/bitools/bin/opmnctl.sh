#!/bin/bash
# Stand-in for opmnctl (not the real tool): records each command line, e.g.
# "restartproc ias-component=coreapplication_obis1", in opmnctl.log at the top of this home.
echo "$*" >> "$(dirname "$0")/../../opmnctl.log"
