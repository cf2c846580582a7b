package com.cymevo.duyiguqin;

/**
 * Equal temperament with A4 at the reference pitch: each semitone is a factor of 2^(1/12).
 */
class NoteFrequencyCalculator {
    private final int referencePitch;

    NoteFrequencyCalculator(int referencePitch) {
        this.referencePitch = referencePitch;
    }

    double getFrequency(Note note) {
        int semitonesFromA4 = (note.getOctave() - 4) * 12 + semitone(note) - 9;
        return referencePitch * Math.pow(2, semitonesFromA4 / 12.0);
    }

    /**
     * Semitones above C within the octave.
     */
    private static int semitone(Note note) {
        int semitone;
        switch (note.getName()) {
            case D: semitone = 2; break;
            case E: semitone = 4; break;
            case F: semitone = 5; break;
            case G: semitone = 7; break;
            case A: semitone = 9; break;
            case B: semitone = 11; break;
            default: semitone = 0; break;
        }
        return "#".equals(note.getSign()) ? semitone + 1 : semitone;
    }
}
