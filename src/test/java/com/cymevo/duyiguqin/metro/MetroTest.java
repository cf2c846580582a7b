/*
 * Robolectric tests that drive the metronome activity through its views and read the results from
 * preferences, static fields of MetroView and ThirdFragment, the running Tick, and the shadows of
 * SoundPool, camera torch, vibrator, dialogs and drawables. Each test calls open, which stores a
 * tempo and records the controller and the HomeFragment. The @After method then clears the static
 * flags, ends the Tick thread and destroys that controller. Starting needs the seven instruments
 * to be fetched first (waitForInstruments). Counting plays needs the Tick thread to have ended
 * after a stop (toggle).
 */
package com.cymevo.duyiguqin.metro;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cymevo.duyiguqin.AppTestSupport;
import com.cymevo.duyiguqin.R;
import com.cymevo.duyiguqin.UserUtil;
import com.cymevo.duyiguqin.YueQiBean;
import com.lzy.okgo.OkGo;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1 to M5: the metronome (MetroActivity): start and stop, tempo, beat, instrument and pages. */
public class MetroTest extends AppTestSupport {
    private ActivityController<MetroActivity> controller;
    private HomeFragment home;

    /**
     * ThirdFragment's flags are static and outlive the activity, so they are cleared here, or the
     * next test would start with light or vibration on.
     */
    @After
    public void stopMetronome() {
        ThirdFragment.Lighting = false;
        ThirdFragment.Vibrate = false;
        // home.tick stays null in tests that never start the metronome.
        if (home != null && home.tick != null) {
            home.tick.keepGoing = false;
            // keepGoing alone would not reach a thread that is blocked in a sleep or wait; the
            // interrupt wakes it.
            home.tick.interrupt();
        }
        controller.destroy();
    }

    /**
     * The tempo is written with commit, which is synchronous, before setup, so the activity reads
     * it while it is created. For example, open(199) shows "199" in tv_sudu.
     */
    private MetroActivity open(int tempo) {
        prefs().edit().putInt("tempo", tempo).commit();
        controller = Robolectric.buildActivity(MetroActivity.class).setup();
        home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.metro_frame);
        return controller.get();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; this is the file that the activity's settings are read
        // from here.
        return app.getSharedPreferences("prefs_file", 0);
    }

    /** Waits until the seven instruments are stored and no download is left to post its event. */
    private void waitForInstruments() {
        Dispatcher http = OkGo.getOkHttpClient().dispatcher();
        // Both conditions are needed: the list can already hold seven entries while a download
        // call is still running or queued.
        waitFor(() -> UserUtil.getInstance().getYueQi(app).size() == 7
                && http.runningCallsCount() + http.queuedCallsCount() == 0);
        // A second round of waitFor, with a condition that holds at once, comes after the last
        // call has finished, so the event that call posted is handled before the test goes on.
        waitFor(() -> true);
    }

    /** Taps start/stop, and after a stop waits for the Tick thread to end. */
    private void toggle(TextView action) {
        click(action);
        // After the click, "START" means the tap stopped the metronome. The Tick's count only
        // settles once its thread has ended. A tap that starts shows "END" and is not waited on.
        if ("START".contentEquals(action.getText())) {
            waitFor(() -> !home.tick.isAlive());
        }
    }

    private ShadowSoundPool soundPool() throws Exception {
        // HomeFragment keeps the SoundPool in a private field; its shadow records the plays.
        java.lang.reflect.Field field = HomeFragment.class.getDeclaredField("soundPool");
        // The field is private, so reflection must lift the access check before it is read.
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(home));
    }

    private static int resId(Drawable drawable) {
        // The resource id the drawable was inflated from lets the tests tell the lit cell shape
        // from the plain one.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Flips a switch as a tap does; it reports the change when its animation ends. The clock moves
     * a frame at a time: with the choreographer paused, one long step draws a single frame, and
     * the animation would not end.
     */
    private static void setSwitch(MetroActivity activity, int id, boolean on) {
        ((SwitchButton) activity.findViewById(id)).setChecked(on);
        // The 63 single-frame steps let the switch's animation finish, so its change listener
        // fires before the caller checks prefs or icons.
        frames(63);
    }

    private static TextView row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. Dialog
        // lists are therefore given time with advance before rows are read.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_num);
    }

    @Test
    public void startWaitsForInstrumentsThenTicksAccentHighlightSwingFlashAndVibrate() throws Exception {
        // Both switches are saved as on before the activity opens, so the first start both flashes
        // and vibrates.
        prefs().edit().putBoolean("Lighting_Sbtn_state", true).putBoolean("Vibrate_Sbtn_state", true).commit();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Adding camera "0" gives the torch something to switch. The callback records every on and
        // off in order.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        List<Boolean> torch = new ArrayList<>();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        // No instruments: the first fetch fails, a tap is refused and fetches again.
        System.setProperty(OkGo.BACKEND_URL, "http://127.0.0.1:1");
        MetroActivity activity = open(200);
        TextView action = activity.findViewById(R.id.tv_action);
        waitForToast("获取乐器失败");
        // The real backend is restored before the tap, because the refused tap fetches again and
        // that fetch must succeed.
        System.setProperty(OkGo.BACKEND_URL, backend.url());
        click(activity.findViewById(R.id.metro_btn));
        waitForToast("乐器还未准备好，请稍后再试");
        assertEquals("START", action.getText().toString());
        waitForInstruments();
        // Refused also while a download is under way.
        UserUtil.downloadNum = 1;
        ShadowToast.reset();
        click(action);
        waitForToast("乐器还未准备好，请稍后再试");
        assertEquals("START", action.getText().toString());
        UserUtil.downloadNum = 0;

        // Frames run only when the clock is advanced, so the pendulum's swing can be seen.
        ShadowChoreographer.setPaused(true);
        // Zeroed so that any swing shows as a nonzero angle.
        MetroView.current_angle = 0;
        toggle(action);
        assertEquals("END", action.getText().toString());
        waitFor(() -> {
            // Each pass moves the clock by 16 ms, about one frame, until the pendulum has moved
            // and at least six ticks have played.
            advance(16);
            return MetroView.current_angle != 0 && home.tick.nTicks >= 6;
        });
        toggle(action);
        assertEquals("START", action.getText().toString());
        // One more frame after the stop, before the cells and sounds are read.
        advance(16);

        int ticks = home.tick.nTicks;
        // Instrument 0 is the default one, so all plays in this run are on its path.
        List<Playback> plays = soundPool().getPathPlaybacks(home.yueqilist.get(0).getLocalPath());
        // The downbeat plays first at full volume, and its normal play follows at 0.3.
        assertEquals(1f, plays.get(0).leftVolume, 0);
        assertEquals(0.3f, plays.get(1).leftVolume, 0);
        // Every tick plays once at 0.3, and ticks 1, 5, 9… also play an accent, which is
        // ceil(ticks/4) extra plays. For example, 6 ticks give 6 + 9/4 = 8 plays.
        assertEquals(ticks + (ticks + 3) / 4, plays.size());
        RecyclerView cells = activity.findViewById(R.id.recycleview);
        for (int i = 0; i < 4; i++) {
            // The lit cell is the beat of the last tick. For example, 6 ticks leave cell (6-1)%4 =
            // 1 lit and the other three plain.
            int expected = i == (ticks - 1) % 4 ? R.drawable.shape_d3c390_12 : R.drawable.shape_f2f2f2_12;
            assertEquals(expected, resId(row(cells, i).getBackground()));
        }
        // Each tick turns the torch on and then off, so there are two callbacks per tick, starting
        // with true.
        assertEquals(2 * ticks, torch.size());
        assertEquals(List.of(true, false), torch.subList(0, 2));
        // The pattern is no delay, then 100 ms of vibration.
        assertArrayEquals(new long[]{0, 100}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());

        // With the accent switch off the downbeat plays at the normal volume only.
        setSwitch(activity, R.id.metro_sb, false);
        // Clearing the record makes the count below cover only the second run.
        soundPool().clearPlayed();
        toggle(action);
        waitFor(() -> home.tick.nTicks >= 2);
        toggle(action);
        plays = soundPool().getPathPlaybacks(home.yueqilist.get(0).getLocalPath());
        // With the accent off, there is exactly one play per tick and none at volume 1.
        assertEquals(home.tick.nTicks, plays.size());
        assertTrue(plays.stream().allMatch(play -> play.leftVolume == 0.3f));
    }

    /** Types the value into the tempo dialog opened from tv_sudu and confirms it. */
    private static void enterTempo(MetroActivity activity, String value) {
        click(activity.findViewById(R.id.tv_sudu));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(value);
        click(dialog.findViewById(R.id.tv_queren));
        // The dialog closes on confirm even when the value is refused; the limits test relies on
        // this for "", "-5" and "201".
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tempoChangesByStepsDialogButtonsAndSeekBarAlsoWhileRunning() {
        MetroActivity activity = open(199);
        TextView tempo = activity.findViewById(R.id.tv_sudu);
        assertEquals("199", tempo.getText().toString());
        click(activity.findViewById(R.id.bt_jia));
        assertEquals("200", tempo.getText().toString());
        // Each step is saved at once, not only when the activity closes.
        assertEquals(200, prefs().getInt("tempo", 0));
        click(activity.findViewById(R.id.bt_jian));
        assertEquals("199", tempo.getText().toString());
        assertEquals(199, MetroView.show_tempo);

        enterTempo(activity, "150");
        assertEquals("150", tempo.getText().toString());
        assertEquals(150, prefs().getInt("tempo", 0));
        assertEquals(150, MetroView.show_tempo);

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        click(activity.findViewById(R.id.metro_plus));
        assertEquals(151, prefs().getInt("tempo", 0));
        // metro_plus and metro_minus also move the seek bar, so both controls always show the same
        // tempo.
        assertEquals(151, seekBar.getProgress());
        click(activity.findViewById(R.id.metro_minus));
        click(activity.findViewById(R.id.metro_minus));
        assertEquals(149, MetroView.show_tempo);
        assertEquals(149, seekBar.getProgress());
        // Setting the progress from code still goes through the listener, which saves the tempo
        // and updates MetroView.
        seekBar.setProgress(90);
        assertEquals(90, prefs().getInt("tempo", 0));
        assertEquals(90, MetroView.show_tempo);

        waitForInstruments();
        TextView action = activity.findViewById(R.id.tv_action);
        toggle(action);
        waitFor(() -> home.tick.nTicks >= 1);
        click(activity.findViewById(R.id.bt_jia));
        // A change while running goes straight into the live Tick, from 90 to 91, without a
        // restart.
        assertEquals(91, home.tick.tempo);
        toggle(action);
    }

    @Test
    public void tempoStaysWithinZeroToTwoHundred() {
        MetroActivity activity = open(200);
        TextView tempo = activity.findViewById(R.id.tv_sudu);
        click(activity.findViewById(R.id.bt_jia));
        // At 200, bt_jia is refused with a toast instead of going to 201.
        waitForToast("速度不能大于两百");
        enterTempo(activity, "");
        waitForToast("速度不能为空");
        enterTempo(activity, "-5");
        waitForToast("速度不能为负数");
        enterTempo(activity, "201");
        waitForToast("速度不能大于两百");
        // None of the three refused entries changed the shown or saved tempo.
        assertEquals("200", tempo.getText().toString());
        assertEquals(200, prefs().getInt("tempo", 0));

        // Zero is allowed, so the range is 0 to 200 inclusive.
        enterTempo(activity, "0");
        assertEquals("0", tempo.getText().toString());
        // At 0, bt_jian is refused and the tempo stays 0. The default of -1 in the read below
        // tells a saved 0 apart from a missing key.
        click(activity.findViewById(R.id.bt_jian));
        waitForToast("速度不能为负数");
        assertEquals("0", tempo.getText().toString());
        assertEquals(0, prefs().getInt("tempo", -1));
    }

    @Test
    public void beatDialogAndButtonsSetBeatsAndSubdivisionStaysOneToSix() throws Exception {
        MetroActivity activity = open(120);
        TextView label = activity.findViewById(R.id.tv_jiepai);
        RecyclerView cells = activity.findViewById(R.id.recycleview);
        assertEquals("4 | 1", label.getText().toString());
        assertEquals(4, cells.getAdapter().getItemCount());

        click(label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The clock is advanced so the dialog's two lists get laid out and row can find their
        // holders.
        advance(100);
        RecyclerView beats = dialog.findViewById(R.id.rv1);
        RecyclerView subdivisions = dialog.findViewById(R.id.rv2);
        assertEquals(15, beats.getAdapter().getItemCount());
        assertEquals(16, subdivisions.getAdapter().getItemCount());
        // Position 1 of the beat list holds "3", which the label and the cell count then show.
        TextView three = row(beats, 1);
        assertEquals("3", three.getText().toString());
        click(three);
        click(row(subdivisions, 1));
        click(dialog.findViewById(R.id.tv_queren));
        assertFalse(dialog.isShowing());
        assertEquals("3 | 2", label.getText().toString());
        assertEquals(3, prefs().getInt("beat", 0));
        assertEquals(3, MetroView.show_beats);
        // The bar of lit cells follows the beat count, so three beats give three cells.
        assertEquals(3, cells.getAdapter().getItemCount());

        // Two ticks a beat: the downbeat is accented once a bar of six ticks, and each cell stays
        // lit for its two ticks.
        click(activity.findViewById(R.id.sub_plus));
        waitForInstruments();
        TextView action = activity.findViewById(R.id.tv_action);
        toggle(action);
        waitFor(() -> home.tick.nTicks >= 4);
        toggle(action);
        advance(16);
        int ticks = home.tick.nTicks;
        // Downbeats fall on ticks 1, 7, 13… For example, 7 ticks give 7 + 12/6 = 9 plays.
        assertEquals(ticks + (ticks + 5) / 6, soundPool().getPathPlaybacks(home.yueqilist.get(0).getLocalPath()).size());
        for (int i = 0; i < 3; i++) {
            // Each cell spans two ticks. For example, 7 ticks light cell (7-1)/2%3 = 0.
            int expected = i == (ticks - 1) / 2 % 3 ? R.drawable.shape_d3c390_12 : R.drawable.shape_f2f2f2_12;
            assertEquals(expected, resId(row(cells, i).getBackground()));
        }

        click(activity.findViewById(R.id.beat_plus));
        assertEquals(4, prefs().getInt("beat", 0));
        assertEquals(4, MetroView.show_beats);
        click(activity.findViewById(R.id.beat_minus));
        assertEquals(3, prefs().getInt("beat", 0));
        // beat_minus stops at one beat.
        for (int i = 0; i < 3; i++) {
            click(activity.findViewById(R.id.beat_minus));
        }
        assertEquals(1, prefs().getInt("beat", 0));

        click(activity.findViewById(R.id.sub_minus));
        // The stored subdivision is an index that differs from the shown value: index 1 shows 4, 5
        // shows 64, and 6 shows 128.
        assertEquals(1, prefs().getInt("subdiv", 0));
        assertEquals(4, MetroView.show_subdiv);
        // Six presses from index 1 would pass 6. The clamp holds it at 6.
        for (int i = 0; i < 6; i++) {
            click(activity.findViewById(R.id.sub_plus));
        }
        assertEquals(6, prefs().getInt("subdiv", 0));
        assertEquals(128, MetroView.show_subdiv);
        click(activity.findViewById(R.id.sub_minus));
        assertEquals(5, prefs().getInt("subdiv", 0));
        assertEquals(64, MetroView.show_subdiv);
    }

    @Test
    public void instrumentDialogPicksTheSoundTheTickPlays() throws Exception {
        MetroActivity activity = open(200);
        waitForInstruments();
        TextView instrument = activity.findViewById(R.id.tv_yueqi);
        // The instrument shown before any choice is the default, the one at position 0.
        assertEquals("木鱼音", instrument.getText().toString());
        click(instrument);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog list is given time to lay out before row(rows, 2) is read.
        advance(100);
        RecyclerView rows = dialog.findViewById(R.id.rv1);
        assertEquals(7, rows.getAdapter().getItemCount());
        YueQiBean picked = home.yueqilist.get(2);
        TextView row = row(rows, 2);
        assertEquals(picked.getFilename(), row.getText().toString());
        click(row);
        click(dialog.findViewById(R.id.tv_queren));
        assertEquals(picked.getFilename(), instrument.getText().toString());

        TextView action = activity.findViewById(R.id.tv_action);
        toggle(action);
        waitFor(() -> home.tick.nTicks >= 2);
        toggle(action);
        assertTrue(soundPool().wasPathPlayed(picked.getLocalPath()));
        // Once a different instrument is picked, the default sound is never played.
        assertFalse(soundPool().wasPathPlayed(home.yueqilist.get(0).getLocalPath()));
    }

    @Test
    public void navigationSwitchesPagesSettingsFeedTheModelAndSwitchesAndBackCloses() {
        MetroActivity activity = open(120);
        View nav = activity.findViewById(R.id.bottomNavigationView);
        click(nav.findViewById(R.id.metro_buttom_item3));
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // The pages are listed in the order they were first shown. The home page comes first and
        // the settings page, opened first from the bar, comes second.
        Fragment third = pages.get(1);
        assertTrue(third instanceof ThirdFragment);
        assertTrue(third.isVisible());
        assertTrue(home.isHidden());

        click(activity.findViewById(R.id.main_radiobutton3));
        // An owner of the activity returns the same activity-scoped model the settings page writes
        // to, so the test reads the page's choice.
        MyViewModel model = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory()).get(MyViewModel.class);
        assertEquals(3, model.getSelectMusic().getValue().getSoundNum());

        setSwitch(activity, R.id.lighting_sb, true);
        assertTrue(prefs().getBoolean("Lighting_Sbtn_state", false));
        assertTrue(ThirdFragment.Lighting);
        ImageView lighting = activity.findViewById(R.id.imageView_Lighting);
        assertEquals(R.drawable.ic_lighting_y, resId(lighting.getDrawable()));
        setSwitch(activity, R.id.vibrate_sb, true);
        assertTrue(prefs().getBoolean("Vibrate_Sbtn_state", false));
        assertTrue(ThirdFragment.Vibrate);
        ImageView vibrate = activity.findViewById(R.id.imageView_vibrate);
        assertEquals(R.drawable.ic_vibrate_y, resId(vibrate.getDrawable()));
        setSwitch(activity, R.id.lighting_sb, false);
        assertFalse(prefs().getBoolean("Lighting_Sbtn_state", true));
        assertFalse(ThirdFragment.Lighting);
        assertEquals(R.drawable.ic_lighting, resId(lighting.getDrawable()));

        click(nav.findViewById(R.id.metro_buttom_item2));
        // The second page is added only on its first visit, so it comes third in the list.
        Fragment second = activity.getSupportFragmentManager().getFragments().get(2);
        assertTrue(second instanceof SecondFragment);
        assertTrue(second.isVisible());
        assertTrue(third.isHidden());
        click(nav.findViewById(R.id.metro_buttom_item1));
        assertTrue(home.isVisible());
        assertTrue(second.isHidden());

        // Recreated, as on a rotation, on the 设置 page: the restored pages are kept and switched.
        click(nav.findViewById(R.id.metro_buttom_item3));
        // The recreate must restore the three pages and the visible one, not add new ones on top
        // of them.
        controller.recreate();
        activity = controller.get();
        pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        assertTrue(pages.get(1).isVisible());
        click(activity.findViewById(R.id.bottomNavigationView).findViewById(R.id.metro_buttom_item1));
        assertTrue(pages.get(0).isVisible());
        assertTrue(pages.get(1).isHidden());
        // The restored home page now holds any Tick that runs, so @After must see this instance.
        home = (HomeFragment) pages.get(0);

        click(activity.findViewById(R.id.view_back));
        assertTrue(activity.isFinishing());
        // Opened again in a new process, whose flags are cleared: the saved 震动 vibrates on START.
        ThirdFragment.Lighting = false;
        ThirdFragment.Vibrate = false;
        // This controller is not stored in the field. It is destroyed at the end of the test,
        // while @After destroys the first one.
        ActivityController<MetroActivity> other = Robolectric.buildActivity(MetroActivity.class).setup();
        home = (HomeFragment) other.get().getSupportFragmentManager().findFragmentById(R.id.metro_frame);
        waitForInstruments();
        TextView action = other.get().findViewById(R.id.tv_action);
        toggle(action);
        waitFor(() -> home.tick.nTicks >= 1);
        toggle(action);
        assertArrayEquals(new long[]{0, 100}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        click(other.get().findViewById(R.id.bottomNavigationView).findViewById(R.id.metro_buttom_item3));
        assertTrue(((SwitchButton) other.get().findViewById(R.id.vibrate_sb)).isChecked());
        assertEquals(R.drawable.ic_vibrate_y, resId(((ImageView) other.get().findViewById(R.id.imageView_vibrate)).getDrawable()));
        // Only vibrate was left on, so the lighting icon is the plain one.
        assertEquals(R.drawable.ic_lighting, resId(((ImageView) other.get().findViewById(R.id.imageView_Lighting)).getDrawable()));
        click(other.get().findViewById(R.id.metro_btn_back));
        assertTrue(other.get().isFinishing());
        other.destroy();
    }

    @Test
    public void tickSpacesTicksByTempoAndSubdivisionAndChangesReschedule() {
        MetroActivity activity = open(60);
        HomeFragment.Tick tick = home.new Tick(120, 4, 3, 1);
        // At 120 a minute a beat lasts 500 ms, and dividing it by 3 gives 500/3 ≈ 166.67 ms per
        // tick.
        assertEquals(500.0 / 3, tick.delayTime(), 1e-9);
        tick.startTime = 1000;
        // tickTime(n) is startTime plus n intervals, rounded: 1000 + 166.67 gives 1167, and three
        // intervals give exactly 1500.
        assertEquals(1167, tick.tickTime(1));
        assertEquals(1500, tick.tickTime(3));

        // A running Tick at 60 a minute whose last tick was 400 ms ago: at 61 the next one
        // follows 984 ms after it.
        tick = home.new Tick(60, 4, 1, 1);
        home.tick = tick;
        // The tempo buttons only reschedule the Tick while enabled is true, so it is set by hand
        // for a Tick that was never started.
        home.enabled = true;
        tick.nTicks = 1;
        tick.startTime = System.currentTimeMillis() - 400;
        click(activity.findViewById(R.id.bt_jia));
        assertEquals(61, tick.tempo);
        assertEquals(1, tick.nTicks);
        // startTime is kept at or before the last tick, so the next tick comes 984 ms after that
        // tick, not after the click.
        assertTrue(tick.startTime <= System.currentTimeMillis() - 400);
        assertEquals(984, tick.nextTime - tick.startTime);
        // Last tick 5 s ago, longer than the new interval: the bar restarts at once.
        tick.startTime = System.currentTimeMillis() - 5000;
        click(activity.findViewById(R.id.bt_jian));
        assertEquals(60, tick.tempo);
        // Because 5000 ms already exceeds the new interval, the count is reset and the next tick
        // is due at the new start time, which is close to the present.
        assertEquals(0, tick.nTicks);
        assertEquals(tick.startTime, tick.nextTime);
        assertTrue(tick.startTime >= System.currentTimeMillis() - 1000);
    }
}
