/*
 * Maps a dropdown position to a Tuning. Position 0 and any unknown position both yield a
 * ChromaticTuning, the latter after logging a warning.
 */
package com.cymevo.duyiguqin;

import android.util.Log;

public class TuningMapper {
    private static final int CHROMATIC_TUNING_POSITION = 0;


    static Tuning getTuningFromPosition(int position) {
        switch (position) {
           case CHROMATIC_TUNING_POSITION:
                return new ChromaticTuning();
            default:
                Log.w("com.example.pitchapp", "Unknown position for tuning dropdown list");
                return new ChromaticTuning();
        }
    }
}
