#!/bin/sh
# Stand-in for the installer of a newer version: a placeholder that installs nothing.
echo "This is a placeholder installer; it installs nothing."
