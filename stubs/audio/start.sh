#!/usr/bin/env bash
# Audio stand-in: starts PulseAudio with a null sink and a sine line-in, and prints the
# environment that routes Java Sound to it. Use it as:  eval "$(bash stubs/audio/start.sh)"
here=$(cd "$(dirname "$0")" && pwd)
up() { pactl -s unix:/var/run/pulse/native info >/dev/null 2>&1; }
up || pulseaudio --system --daemonize=yes --exit-idle-time=-1 -n -F "$here/default.pa" >&2
for i in $(seq 50); do up && break; sleep 0.1; done
echo "export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$here/asound.conf PULSE_SERVER=unix:/var/run/pulse/native"
