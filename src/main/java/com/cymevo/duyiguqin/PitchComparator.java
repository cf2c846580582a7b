/*
 * Maps a detected frequency to the closest note of the current tuning, together with its deviation
 * in cents. The tuning, the reference pitch, auto mode and the selected position are all read from
 * ButtonActivity's static accessors.
 */
package com.cymevo.duyiguqin;

import java.util.Arrays;

class PitchComparator {

    static PitchDifference retrieveNote (float pitch)
    {
        Tuning tuning = ButtonActivity.getCurrentTuning();
        int referencePitch = ButtonActivity.getReferencePitch();
        Note[] notes = tuning.getNotes();

        boolean autoSelect = ButtonActivity.isAutoModeEnabled();

        // 非自动模式
        if(!autoSelect){
            // With auto mode off, the only candidate is the note at the selected position, so that
            // note is always returned.
            Note current = notes[ButtonActivity.getReferencePosition()];
            notes = new Note[1];
            notes[0] = current;
        }
        NoteFrequencyCalculator calculator = new NoteFrequencyCalculator(referencePitch);

        // 按照频率升序排序
        Arrays.sort(notes, (o1, o2) -> (
                Double.compare(
                        calculator.getFrequency(o1),
                        calculator.getFrequency(o2)
                )
        ));

        Note pitchClosest = notes[0];
        double smallestBias = Double.POSITIVE_INFINITY;

        // 找出与当前频率最接近的目标 Note
        for (Note note : notes)
        {
            // Gives cents above the note (positive) or below it (negative). A pitch of 220 against
            // a 110 note gives 1200 × log2(2) = 1200.
            double centDistance = 1200 * log2(pitch / calculator.getFrequency(note));

            // 获取误差最小的天弦
            if(Math.abs(centDistance) < Math.abs(smallestBias)){
                smallestBias = centDistance;
                pitchClosest = note;
            }
        }

        return new PitchDifference(pitchClosest, smallestBias);
    }

    /**
     * 计算以 2 为底的对数
     */
    private static double log2 (double x)
    {
        return Math.log(x) / Math.log(2);
    }

}
