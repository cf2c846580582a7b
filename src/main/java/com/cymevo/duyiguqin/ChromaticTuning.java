package com.cymevo.duyiguqin;

/**
 * All twelve semitones in octaves 1 to 5, from C1 (about 33 Hz) to B5 (about 988 Hz): a guqin's
 * strings run from B1 to about E3, and their overtones reach the upper octaves. The notes are
 * created once and shared by every instance, so that samples of the same note compare equal by
 * reference.
 */
public class ChromaticTuning implements Tuning {
    private static final int LOWEST_OCTAVE = 1;
    private static final int HIGHEST_OCTAVE = 5;
    private static final NoteName[] NAMES = {NoteName.C, NoteName.C, NoteName.D, NoteName.D, NoteName.E,
            NoteName.F, NoteName.F, NoteName.G, NoteName.G, NoteName.A, NoteName.A, NoteName.B};
    private static final String[] SIGNS = {"", "#", "", "#", "", "", "#", "", "#", "", "#", ""};
    private static final Note[] NOTES = new Note[(HIGHEST_OCTAVE - LOWEST_OCTAVE + 1) * 12];

    static {
        for (int octave = LOWEST_OCTAVE; octave <= HIGHEST_OCTAVE; octave++) {
            for (int i = 0; i < 12; i++) {
                NOTES[(octave - LOWEST_OCTAVE) * 12 + i] = new ChromaticNote(NAMES[i], octave, SIGNS[i]);
            }
        }
    }

    /**
     * A copy in ascending order, so that callers may sort it.
     */
    @Override
    public Note[] getNotes() {
        return NOTES.clone();
    }

    /**
     * By scientific name, such as "A4" or "C#2"; null when there is no such note.
     */
    @Override
    public Note findNote(String name) {
        for (Note note : NOTES) {
            if (note.toString().equals(name)) {
                return note;
            }
        }
        return null;
    }

    private static class ChromaticNote implements Note {
        private final NoteName name;
        private final int octave;
        private final String sign;

        ChromaticNote(NoteName name, int octave, String sign) {
            this.name = name;
            this.octave = octave;
            this.sign = sign;
        }

        @Override
        public NoteName getName() {
            return name;
        }

        @Override
        public int getOctave() {
            return octave;
        }

        @Override
        public String getSign() {
            return sign;
        }

        @Override
        public String toString() {
            return name.getScientific() + sign + octave;
        }
    }
}
