/*
 * Exercises the tuner screen and the pitch classes beneath it. A Tone source replaces the
 * microphone through ShadowAudioRecord and produces a sine whose frequency the test can change.
 * ButtonActivity reads it on its own thread, and the tests wait on the texts it shows: current
 * frequency, string, target, note and deviation. Each mode gives every string a target, scaled by
 * the reference pitch, and the automatic string choice switches at the midpoints between
 * neighbouring targets. The lower tests call PitchComparator, Sampler,
 * ListenerFragment.detectPitch, ChromaticTuning and NoteFrequencyCalculator directly with worked
 * values.
 */
package com.cymevo.duyiguqin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1 to T3: the tuner (ButtonActivity) listening to the microphone, its string keys, auto switch,
 * modes and reference dialogs, and its settings switches; and the rules under them: the targets
 * and string boundaries, the note mapping, the averaging, the pitch detection and the notes.
 */
public class TunerTest extends AppTestSupport {
    /**
     * The seven string keys, in string order from 1 to 7; their labels change with the mode.
     */
    private static final int[] KEYS = {R.id.tv_c, R.id.tv_d, R.id.tv_f, R.id.tv_g, R.id.tv_a, R.id.tv_c_x, R.id.tv_d_x};

    /**
     * Set by open and destroyed after each test. A test that ends the screen itself sets it to
     * null so it is not destroyed twice.
     */
    private ActivityController<ButtonActivity> controller;

    /** The microphone: a continuous sine of hz (silence at 0), one read about every 20 ms. */
    private static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Written by the test thread and read by the recorder thread, hence volatile. At 0 every
         * sample stays 0, which gives silence.
         */
        volatile double hz;
        /**
         * reads lets a test wait until the recorder has run, and reader keeps the reading thread
         * so its end can be checked.
         */
        volatile int reads;
        volatile Thread reader;
        /**
         * Carried across reads, so the sine continues without a jump between buffers or after hz
         * changes.
         */
        private double phase;

        Tone(double hz) {
            this.hz = hz;
        }

        @Override
        public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // Each sample advances the phase by 2π·hz/44100, so at 441 Hz one cycle spans 100
                // samples; 8000 sets the amplitude.
                audio[offset + i] = (short) (8000 * Math.sin(phase));
                phase += 2 * Math.PI * hz / 44100;
            }
            reads++;
            reader = Thread.currentThread();
            // Paces the recorder loop at about one buffer per 20 ms instead of letting it spin.
            SystemClock.sleep(20);
            return size;
        }
    }

    private final Locale locale = Locale.getDefault();

    @After
    public void stopListening() {
        // Restores the default Locale, which one test changes, so later tests format numbers as
        // before.
        Locale.setDefault(locale);
        if (controller != null) {
            controller.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    /** The tuner, with the microphone allowed and playing the tone, or not allowed. */
    private ButtonActivity open(Tone microphone) {
        // A null tone leaves both the source and the RECORD_AUDIO grant unset, so the screen runs
        // without listening.
        if (microphone != null) {
            ShadowAudioRecord.setSource(microphone);
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(ButtonActivity.class).setup();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        // Identifies the background by the drawable resource it was created from, which tells the
        // lit key shape apart from the plain one.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Draws the view as the screen would, and gives the drawing. */
    private static ShadowCanvas draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must already have a non-zero
        // width and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The angle at which the gauge draws its pointer: its base plus the animated offset. */
    private static float pointer(View gauge) {
        // The field names are read by reflection as they stand, so renaming them in TunerView
        // breaks this helper.
        return (float) ReflectionHelpers.getField(gauge, "back_angle2") + (float) ReflectionHelpers.getField(gauge, "current_angle");
    }

    /** A quick finger tap, which the switch widget reads from touch events, then its animation. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same moment and point read as a tap, not a drag. The 1000 ms advance
        // lets the toggle's animation and its listener finish.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        advance(1000);
    }

    private static void selectMode(ButtonActivity tuner, int mode) {
        // Opens the mode dialog, picks the row at the given adapter position and confirms;
        // positions 0 to 4 are the five modes.
        click(tuner.findViewById(R.id.tv_xian_1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv1);
        click(rows.findViewHolderForAdapterPosition(mode).itemView.findViewById(R.id.view_yindiao));
        click(dialog.findViewById(R.id.tv_queren));
    }

    private static void enterReference(ButtonActivity tuner, String value) {
        // Opens the reference dialog, types the value and confirms. An invalid value keeps the old
        // reference and shows a toast.
        click(tuner.findViewById(R.id.tv_pinlv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(value);
        click(dialog.findViewById(R.id.tv_queren));
    }

    @Test
    public void livePitchShowsFrequencyStringTargetNoteDeviationAndLitKey() throws Exception {
        Tone tone = new Tone(0);
        ButtonActivity tuner = open(tone);
        // Silence: reads go by without a reading.
        waitFor(() -> tone.reads > 5);
        // Runs 100 ms of posted updates; with silence the frequency stays 0.0 and no string is
        // shown.
        advance(100);
        assertEquals("0.0", text(tuner, R.id.tv_dangqian_yin));
        assertEquals("-", text(tuner, R.id.tv_dangqian_xian));

        // 77 Hz: nearest string 2 (D, 73.42) and nearest note D#2 (77.78).
        tone.hz = 77;
        waitFor(() -> text(tuner, R.id.tv_dangqian_yin).equals("77.0"));
        assertEquals("2弦", text(tuner, R.id.tv_dangqian_xian));
        assertEquals("73.42", text(tuner, R.id.tv_biaozhun_yin));
        // The key of the chosen string gets the lit shape.
        assertEquals(R.drawable.shape_d3c390_12, background(tuner, R.id.tv_d));

        TunerView gaugeView = tuner.findViewById(R.id.pitch);
        // The gauge draws the frequency, the target and the whole-hertz difference: 77 − 73.42 =
        // 3.58 shows as +3, and 79 later gives +5, so the fraction is dropped.
        ShadowCanvas gauge = draw(gaugeView);
        List<String> gaugeTexts = new ArrayList<>();
        for (int i = 0; i < gauge.getTextHistoryCount(); i++) {
            gaugeTexts.add(gauge.getDrawnTextEvent(i).text);
        }
        assertTrue(gaugeTexts.toString(), gaugeTexts.containsAll(List.of("77 Hz", "目标 73.42 Hz", "+3")));
        // The note display splits D#2 into its letter, sign and octave.
        assertEquals("D", text(tuner, R.id.tv_big_text));
        assertEquals("#", text(tuner, R.id.tv_jinhao_text));
        assertEquals("2", text(tuner, R.id.tv_small_text));
        assertEquals("+3", text(tuner, R.id.tv_yinzhun));

        // The keyboard fills each key's outline in its draw order, white keys then black ones.
        ShadowCanvas keyboard = draw(tuner.findViewById(R.id.keyview));
        String[] drawOrder = {"C", "D", "E", "F", "G", "A", "B", "C#", "D#", "F#", "G#", "A#"};
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < drawOrder.length; i++) {
            // Key i's fill is read at path index 2*i, and a match with the lit colour marks that
            // key as lit.
            if (keyboard.getDrawnPathPaint(2 * i).getColor() == app.getColor(R.color.lightkey_b)) {
                lit.append(drawOrder[i]);
            }
        }
        // The lit key follows the nearest note, D#, not the selected string D.
        assertEquals("D#", lit.toString());

        // Leaving the screen ends the recording.
        click(tuner.findViewById(R.id.view_back));
        assertTrue(tuner.isFinishing());
        // The controller goes through pause, stop and destroy here and is then cleared so the
        // after-hook skips it. The reader thread must end within 5 s.
        controller.pause().stop().destroy();
        controller = null;
        tone.reader.join(5000);
        assertFalse(tone.reader.isAlive());

        // With the microphone off the clock moves only a frame at a time: a new reading mid-swing
        // (+5 at 79 Hz, then +3 again) carries the pointer on from where it is drawn.
        ShadowChoreographer.setPaused(true);
        gaugeView.setDangQianYin(79);
        draw(gaugeView);
        frames(6);
        float swinging = pointer(gaugeView);
        gaugeView.setDangQianYin(77);
        draw(gaugeView);
        // Right after the new reading, the pointer stays where it was drawn, with no jump.
        assertEquals(swinging, pointer(gaugeView), 0.01);
        frames(40);
        // After 40 frames the swing has settled at an angle of 13 for the +3 reading.
        assertEquals(13, pointer(gaugeView), 0.01);
    }

    @Test
    public void keysAutoSwitchModesAndReferenceSelectStringsAndRecomputeTargets() {
        // Without a microphone, only the keys, switches and dialogs change the texts.
        ButtonActivity tuner = open(null);
        SwitchButton auto = tuner.findViewById(R.id.sb_zidong);
        // Auto off with no string selected yet selects string 1.
        tap(auto);
        assertFalse(auto.isChecked());
        assertEquals("1弦", text(tuner, R.id.tv_dangqian_xian));
        assertEquals("65.41", text(tuner, R.id.tv_biaozhun_yin));
        assertEquals(R.drawable.shape_d3c390_12, background(tuner, R.id.tv_c));

        // Tapping a key selects that string, lights its key and unlights the previous one.
        click(tuner.findViewById(R.id.tv_a));
        assertEquals("5弦", text(tuner, R.id.tv_dangqian_xian));
        assertEquals("110.0", text(tuner, R.id.tv_biaozhun_yin));
        assertEquals(R.drawable.shape_d3c390_12, background(tuner, R.id.tv_a));
        assertEquals(R.drawable.shape_f2f2f2_12, background(tuner, R.id.tv_c));

        // Mode 1 relabels key 5 as bB and raises its target from 110.0 to 116.54; string 5 stays
        // selected.
        selectMode(tuner, 1);
        assertEquals("bB调(紧五弦)", text(tuner, R.id.tv_xian_1));
        assertEquals("bB", text(tuner, R.id.tv_a));
        assertEquals("116.54", text(tuner, R.id.tv_biaozhun_yin));

        // Empty and negative references are refused with toasts, leaving both the 440 label and
        // the target unchanged.
        enterReference(tuner, "");
        waitForToast("频率不能为空");
        // setText bypasses the digits-only key listener, as a paste would.
        enterReference(tuner, "-5");
        waitForToast("频率不能为负数");
        assertEquals("440HZ", text(tuner, R.id.tv_pinlv));
        assertEquals("116.54", text(tuner, R.id.tv_biaozhun_yin));

        // 442 scales every target by 442/440, so 116.54 × 1.004545 ≈ 117.07.
        enterReference(tuner, "442");
        assertEquals("442HZ", text(tuner, R.id.tv_pinlv));
        assertEquals("117.07", text(tuner, R.id.tv_biaozhun_yin));
        // Every mode is recomputed: string 1 is C, or B1 in mode 3.
        click(tuner.findViewById(R.id.tv_c));
        List<String> firstString = new ArrayList<>();
        for (int mode = 0; mode < 5; mode++) {
            selectMode(tuner, mode);
            firstString.add(text(tuner, R.id.tv_biaozhun_yin));
        }
        // 65.41 × 442/440 ≈ 65.70, shown as 65.7; mode 3's B1 gives 61.74 × 442/440 ≈ 62.02.
        assertEquals("65.7 65.7 65.7 62.02 65.7", String.join(" ", firstString));
    }

    /** Draws the gauge, which hands the note's name to the screen, until it shows the name. */
    private static void waitForNote(ButtonActivity tuner, String name) {
        // The name reaches the screen only when the gauge is drawn, so each check draws the gauge
        // first.
        waitFor(() -> {
            draw(tuner.findViewById(R.id.pitch));
            return text(tuner, R.id.tv_big_text).equals(name);
        });
    }

    @Test
    public void settingsSwitchesSaveReferenceAndNotationWithToasts() {
        // F2 (87.31 Hz) on the microphone.
        ButtonActivity tuner = open(new Tone(87.31));
        waitForNote(tuner, "F");
        // Reads the same preferences file the screen writes.
        SharedPreferences prefs = app.getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
        SwitchButton reference = tuner.findViewById(R.id.switch_button1);
        tap(reference);
        // Turning the reference switch on saves 442 together with the switch state.
        assertEquals(442, prefs.getInt("reference_pitch", 0));
        assertTrue(prefs.getBoolean("switch_button_state", false));
        assertEquals("标准音频率成功设置为：442", lastToast());
        // Readings are now measured against A4 = 442.
        PitchDifference a4 = PitchComparator.retrieveNote(442f);
        assertEquals("A4", a4.closest.toString());
        assertEquals(0, a4.deviation, 1e-3);

        SwitchButton notation = tuner.findViewById(R.id.switch_button2);
        tap(notation);
        // The notation switch's saved state is the inverse of the flag: on means
        // use_scientific_notation is false, and F is then shown as Fa.
        assertFalse(prefs.getBoolean("use_scientific_notation", true));
        assertTrue(prefs.getBoolean("switch_button_state2", false));
        assertEquals("设置成功", lastToast());
        waitForNote(tuner, "Fa");

        // A new screen starts with the saved states.
        ActivityController<ButtonActivity> again = Robolectric.buildActivity(ButtonActivity.class).setup();
        assertTrue(((SwitchButton) again.get().findViewById(R.id.switch_button1)).isChecked());
        assertTrue(((SwitchButton) again.get().findViewById(R.id.switch_button2)).isChecked());
        again.destroy();

        // Turning both switches off restores 440, the scientific flag and the letter name.
        tap(reference);
        assertEquals(440, prefs.getInt("reference_pitch", 0));
        assertFalse(prefs.getBoolean("switch_button_state", true));
        assertEquals("标准音频率成功设置为：440", lastToast());
        tap(notation);
        assertTrue(prefs.getBoolean("use_scientific_notation", false));
        assertFalse(prefs.getBoolean("switch_button_state2", true));
        waitForNote(tuner, "F");
    }

    @Test
    public void eachModeLabelsTheKeysAndHasItsTargetsAt440() {
        ButtonActivity tuner = open(null);
        // Each mode's labels and targets in key order, read by tapping each key in turn.
        String[] labels = {"C D F G A c d", "C D F G bB c d", "C D E G A c d", "B D E G A B d", "C bE F G bB c be"};
        String[] targets = {
                "65.41 73.42 87.31 98.0 110.0 130.81 146.83",
                "65.41 73.42 87.31 98.0 116.54 130.81 146.83",
                "65.41 73.42 82.41 98.0 110.0 130.81 146.83",
                "61.74 73.42 82.41 98.0 110.0 123.47 146.83",
                "65.41 77.78 87.31 98.0 116.54 130.81 155.56"};
        for (int mode = 0; mode < 5; mode++) {
            selectMode(tuner, mode);
            List<String> shownLabels = new ArrayList<>();
            List<String> shownTargets = new ArrayList<>();
            for (int key : KEYS) {
                shownLabels.add(text(tuner, key));
                click(tuner.findViewById(key));
                shownTargets.add(text(tuner, R.id.tv_biaozhun_yin));
            }
            assertEquals(labels[mode], String.join(" ", shownLabels));
            assertEquals(targets[mode], String.join(" ", shownTargets));
        }
    }

    @Test
    public void autoStringChangesAtTheMidpointsBetweenTargetsAndAKeyHoldsIt() {
        // Also where the decimal separator is a comma.
        Locale.setDefault(Locale.GERMANY);
        Tone tone = new Tone(0);
        ButtonActivity tuner = open(tone);
        // Midpoints at 440: 69.415 80.365 92.655 104 120.405 138.82; a pitch on one picks the upper,
        // and one past the last picks string 7.
        double[] pitches = {69.41, 69.42, 80.36, 80.37, 92.65, 92.66, 103.99, 104.0, 120.4, 120.41, 138.81, 138.82};
        String[] strings = {"1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7"};
        for (int i = 0; i < pitches.length; i++) {
            String shown = String.valueOf(pitches[i]);
            tone.hz = pitches[i];
            waitFor(() -> text(tuner, R.id.tv_dangqian_yin).equals(shown));
            // The pitch is passed as the assertion message, so a failure names the row that broke.
            assertEquals(shown, strings[i] + "弦", text(tuner, R.id.tv_dangqian_xian));
        }
        // A string picked by hand holds while readings go on, and turns the auto switch off:
        // one tap turns auto on again.
        click(tuner.findViewById(R.id.tv_c));
        tone.hz = 98;
        waitFor(() -> text(tuner, R.id.tv_dangqian_yin).equals("98.0"));
        assertEquals("1弦", text(tuner, R.id.tv_dangqian_xian));
        SwitchButton auto = tuner.findViewById(R.id.sb_zidong);
        assertFalse(auto.isChecked());
        tap(auto);
        waitFor(() -> text(tuner, R.id.tv_dangqian_xian).equals("4弦"));
    }

    @Test
    public void pitchesMapToTheNearestChromaticNoteWithCents() {
        // The activity sets the reference pitch (440 by default) that the mapping reads.
        open(null);
        // Exactly 440 Hz is A4 with no deviation.
        PitchDifference a4 = PitchComparator.retrieveNote(440f);
        assertEquals("A4", a4.closest.toString());
        assertEquals(0, a4.deviation, 1e-3);
        // 452 Hz is 1200 × log2(452/440) ≈ 46.58 cents above A4, still under the 50 cents that
        // would make A#4 the nearer note.
        PitchDifference sharp = PitchComparator.retrieveNote(452f);
        assertEquals("A4", sharp.closest.toString());
        assertEquals(46.58, sharp.deviation, 0.01);
        // A#4 = 440 × 2^(1/12) ≈ 466.16 Hz.
        PitchDifference aSharp = PitchComparator.retrieveNote(466.16f);
        assertEquals("A#4", aSharp.closest.toString());
        assertEquals(0, aSharp.deviation, 0.05);
    }

    @Test
    public void samplerAveragesTheMostFrequentNoteAndIgnoresStrays() {
        Note a4 = new ChromaticTuning().findNote("A4");
        // A4 appears twice and B4 once, so only the A4 entries count: (10 + 20) / 2 = 15, with
        // B4's −40 ignored.
        PitchDifference average = Sampler.calculateAverageDifference(List.of(
                new PitchDifference(a4, 10),
                new PitchDifference(new ChromaticTuning().findNote("B4"), -40),
                new PitchDifference(new ChromaticTuning().findNote("A4"), 20)));
        // The result keeps a note instance from the list, and findNote returns one shared
        // instance, so either A4 entry would pass.
        assertSame(a4, average.closest);
        assertEquals(15, average.deviation, 1e-9);
        // An empty list gives null rather than a zero difference.
        assertNull(Sampler.calculateAverageDifference(List.of()));
    }

    @Test
    public void detectPitchFindsSinesAcrossTheStringsRangeAndRejectsNoise() {
        // The frequencies run 60, 72, 86.4 and so on, each 1.2 times the last, up to about 535.
        // Each must be found within 0.5 percent, which is ±0.3 Hz at 60.
        for (double hz = 60; hz <= 600; hz *= 1.2) {
            // One buffer of the size the fragment reads, filled from a fresh Tone starting at
            // phase 0.
            short[] buffer = new short[ListenerFragment.BUFFER_SIZE];
            new Tone(hz).readInShortArray(buffer, 0, buffer.length, true);
            assertEquals(hz, ListenerFragment.detectPitch(buffer, 44100), hz * 0.005);
        }
        short[] noise = new short[ListenerFragment.BUFFER_SIZE];
        // A fixed seed gives the same Gaussian noise on every run, for which detectPitch must
        // return −1.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (5000 * random.nextGaussian());
        }
        assertEquals(-1, ListenerFragment.detectPitch(noise, 44100), 0);
    }

    @Test
    public void chromaticNotesAreSharedCopiedAndTunedToTheReference() {
        ChromaticTuning tuning = new ChromaticTuning();
        Note cSharp2 = tuning.findNote("C#2");
        assertEquals(NoteName.C, cSharp2.getName());
        assertEquals("#", cSharp2.getSign());
        assertEquals(2, cSharp2.getOctave());
        // Notes are shared, so a second tuning returns the same instance.
        assertSame(cSharp2, new ChromaticTuning().findNote("C#2"));
        // A name outside the table, such as H, gives null.
        assertNull(tuning.findNote("H2"));

        Note[] notes = tuning.getNotes();
        assertEquals(60, notes.length);
        Note first = notes[0];
        notes[0] = null;
        // getNotes hands out a copy: setting the copy's first entry to null leaves the tuning's
        // own array untouched.
        assertSame(first, tuning.getNotes()[0]);

        // C#2 lies 44 semitones below A4, so 440 × 2^(−44/12) ≈ 69.30.
        assertEquals(69.30, new NoteFrequencyCalculator(440).getFrequency(cSharp2), 0.005);
        NoteFrequencyCalculator at442 = new NoteFrequencyCalculator(442);
        assertEquals(442, at442.getFrequency(tuning.findNote("A4")), 1e-9);
        // C2 at 442 is 65.41 × 442/440 ≈ 65.70, the same value the tuner screen shows.
        assertEquals(65.70, at442.getFrequency(tuning.findNote("C2")), 0.005);
    }
}
