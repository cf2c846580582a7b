package com.cymevo.duyiguqin;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that listens to the microphone while it lives: a background thread records
 * mono 16-bit PCM, detects the fundamental of each buffer, maps it to the nearest note and reports
 * the average of the recent readings on the main thread.
 */
public class ListenerFragment extends Fragment {

    public interface TaskCallbacks {
        void onProgressUpdate(PitchDifference pitchDifference);
    }

    public interface GetPitchListener {
        void getPitch(float pitch);
    }

    static final int SAMPLE_RATE = 44100;
    /**
     * About 93 ms: several periods of the lowest string.
     */
    static final int BUFFER_SIZE = 4096;
    /**
     * Readings averaged by Sampler.
     */
    private static final int SAMPLES = 5;

    static final float MIN_FREQUENCY = 60;
    static final float MAX_FREQUENCY = 600;
    /**
     * Below this RMS (of 32768) a buffer counts as silence.
     */
    private static final double SILENCE_RMS = 200;
    /**
     * A period is accepted where the normalised difference falls under this; noise never does.
     */
    private static final double THRESHOLD = 0.15;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskCallbacks taskCallbacks;
    private GetPitchListener getPitchListener;
    private volatile boolean listening;

    public void setGetPitchListener(GetPitchListener getPitchListener) {
        this.getPitchListener = getPitchListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TaskCallbacks) {
            taskCallbacks = (TaskCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listening = true;
        new Thread(this::listen, "pitch-listener").start();
    }

    @Override
    public void onDestroy() {
        listening = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        taskCallbacks = null;
    }

    private void listen() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, BUFFER_SIZE * 2));
        List<PitchDifference> recent = new ArrayList<>();
        short[] buffer = new short[BUFFER_SIZE];
        try {
            recorder.startRecording();
            while (listening) {
                int read = recorder.read(buffer, 0, BUFFER_SIZE);
                if (read < BUFFER_SIZE) {
                    continue;
                }
                float pitch = detectPitch(buffer, SAMPLE_RATE);
                if (pitch <= 0) {
                    // Silence or noise: the next note starts a new average.
                    recent.clear();
                    continue;
                }
                recent.add(PitchComparator.retrieveNote(pitch));
                if (recent.size() > SAMPLES) {
                    recent.remove(0);
                }
                PitchDifference average = Sampler.calculateAverageDifference(recent);
                mainHandler.post(() -> report(average, pitch));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            recorder.release();
        }
    }

    private void report(PitchDifference average, float pitch) {
        if (!listening) {
            return;
        }
        if (taskCallbacks != null) {
            taskCallbacks.onProgressUpdate(average);
        }
        if (getPitchListener != null) {
            getPitchListener.getPitch(pitch);
        }
    }

    /**
     * The fundamental in Hz found with the YIN method (cumulative mean normalised difference)
     * within the strings' range, or -1 for silence or a buffer without a clear period.
     */
    static float detectPitch(short[] samples, int sampleRate) {
        int minLag = (int) (sampleRate / MAX_FREQUENCY);
        int maxLag = (int) (sampleRate / MIN_FREQUENCY);
        int window = samples.length - maxLag - 1;
        if (window <= 0 || rms(samples) < SILENCE_RMS) {
            return -1;
        }

        double[] normalised = new double[maxLag + 2];
        normalised[0] = 1;
        double runningSum = 0;
        for (int lag = 1; lag <= maxLag + 1; lag++) {
            double difference = 0;
            for (int i = 0; i < window; i++) {
                double delta = samples[i] - samples[i + lag];
                difference += delta * delta;
            }
            runningSum += difference;
            normalised[lag] = runningSum == 0 ? 1 : difference * lag / runningSum;
        }

        for (int lag = minLag; lag <= maxLag; lag++) {
            if (normalised[lag] < THRESHOLD) {
                // Walk down to the bottom of this dip, then refine it between its neighbours.
                while (lag + 1 <= maxLag && normalised[lag + 1] < normalised[lag]) {
                    lag++;
                }
                double before = normalised[lag - 1];
                double after = normalised[lag + 1];
                double curvature = before - 2 * normalised[lag] + after;
                double shift = curvature == 0 ? 0 : (before - after) / (2 * curvature);
                return (float) (sampleRate / (lag + shift));
            }
        }
        return -1;
    }

    private static double rms(short[] samples) {
        double sum = 0;
        for (short sample : samples) {
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / samples.length);
    }
}
