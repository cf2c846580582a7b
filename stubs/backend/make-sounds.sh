#!/bin/sh
# Stand-in for the app's backend, written for this project: remakes the seven
# placeholder metronome clicks in data/sounds/ (16-bit mono 44100 Hz WAV).
# Needs sox. Run from anywhere: sh stubs/backend/make-sounds.sh
set -e
cd "$(dirname "$0")/data/sounds"
click() { # file seconds synth-args...
    f=$1; d=$2; shift 2
    sox -n -r 44100 -b 16 -c 1 "$f" synth "$d" "$@" fade 0 "$d" "$(awk "BEGIN{print $d*0.8}")" gain -3
}
click muyu.wav   0.06 sine 800
click bangzi.wav 0.05 sine 1600
click linggu.wav 0.08 sine 2500 synth pinknoise amod 30
click paishou.wav 0.05 pinknoise
click dianzi.wav 0.06 square 1000
click dida.wav   0.05 sine 3200
click gudian.wav 0.09 sine 120
ls -l
