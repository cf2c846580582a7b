/*
 * Runs a metronome screen. Tempo, beats per bar and subdivision are read from the "prefs_file"
 * shared preferences and copied into MetroView's static fields; buttons, a seek bar and bottom
 * dialogs change them, write them back, and pass them to the running player through the
 * intermediate*Change methods. toggle starts or stops a Tick thread, which schedules ticks from
 * the wall clock and plays them on a SoundPool. Each tick highlights a cell in the bar grid,
 * swings the pendulum animation, and can also flash the torch and vibrate. Instruments come from
 * UserUtil; their samples are loaded into the SoundPool here, and the play ids are saved back into
 * the instrument list.
 */
package com.cymevo.duyiguqin.metro;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cymevo.duyiguqin.JieZhouAdapter;
import com.cymevo.duyiguqin.R;
import com.cymevo.duyiguqin.SelectJiePaiAdapter;
import com.cymevo.duyiguqin.SelectYueQiAdapter;
import com.cymevo.duyiguqin.UserUtil;
import com.cymevo.duyiguqin.YueQiBean;
import com.cymevo.duyiguqin.YueQiEvent;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The Tick thread and the UI thread share state through this fragment's monitor. The synchronized
 * intermediate*Change methods lock it, and so do the synchronized blocks in Tick.run.
 */
public class HomeFragment extends BaseFragment {

    Button metro_btn1;
    AlertDialog jiePaiDialog;
    TextView tv_yueqi;
    AlertDialog yueqiDialog;
    private SoundPool soundPool;
    private int soundId;
    private int soundId_p;

    /**
     * When true, the first tick of each bar also plays the accent sound at full volume. The value
     * is reloaded from "metro_pointer" whenever the accent switch changes.
     */
    private boolean pointer;
    /**
     * True only while a Tick started by toggle is meant to be running. The intermediate*Change
     * methods return at once when it is false, so they never touch a stopped or null tick.
     */
    boolean enabled;
    /**
     * The player thread most recently started by toggle. A new instance is created on every start,
     * and anim reads detime through this field.
     */
    Tick tick;
    /**
     * Kept in step with the "tempo" preference and MetroView.show_tempo by every control that
     * changes it. It is copied into Tick at start and on each change.
     */
    int tempo; //速度
    int beat; //拍子
    int subdiv; //细分棒
    final int MIN_TEMPO = 40;
    final int MAX_TEMPO = 400;
    long[] taps;

    /**
     * Index of the highlighted bar cell. The Tick thread writes it, and updateJieZhouAdapter reads
     * it later on the UI thread.
     */
    int currentJieZhou;
    AlertDialog suduDialog;
    EditText edit_sudu;
    RecyclerView recycleview;
    JieZhouAdapter jieZhouAdapter;
    /**
     * 速度加
     */
    View bt_jia;
    /**
     * 速度减
     */
    View bt_jian;
    /**
     * Shows "beat | subdiv". It opens the dialog that picks these two values.
     */
    TextView tv_jiepai;

    TextView tv_sudu;
    private MyViewModel myViewModel;
    SeekBar seekBar;
    private boolean swiBtn_state;
    /**
     * A 1-based instrument number, built as yueqiPosition + 1 and published to the ViewModel. The
     * instrument dialog changes it in place, so that dialog needs it to be set first.
     */
    SoundNum soundNum;
    /**
     * The 1-based instrument number a new Tick starts with. The ViewModel observer keeps it
     * updated, and its initial value is 1.
     */
    SoundNum sNum = new SoundNum(1);
    /**
     * Holds one empty string per beat. The list only gives the grid adapter its item count.
     */
    List<String> jiezhouList = new ArrayList<>();
    List<YueQiBean> yueqilist = new ArrayList<>();
    TextView tv_action;
    YueQiBean yueqi;
    int yueqiPosition = 0;
    /**
     * linshiyueqiPosition and linshiyueqi hold a pending choice made in the instrument dialog.
     * Confirm commits them, and dismissing the dialog resets them to -1 and null.
     */
    int linshiyueqiPosition = 0;
    YueQiBean linshiyueqi;
    SelectYueQiAdapter selectYueQiAdapter;
    SelectJiePaiAdapter selectJiePaiAdapter1;
    SelectJiePaiAdapter selectJiePaiAdapter2;
    /**
     * Choices offered by the beat dialog: 2 to 16 beats in the first list and 1 to 16 subdivisions
     * in the second, all stored as strings.
     */
    List<String> jiepailist1 = new ArrayList<>();
    List<String> jiepailist2 = new ArrayList<>();
    String jiepaidata1;
    String jiepaidata2;
    /**
     * Pending picks from the beat dialog. They are null until a row is clicked and are cleared
     * again when the dialog is dismissed.
     */
    String linshijiepaidata1;
    String linshijiepaidata2;
    View metro_btn;

    /**
     * Peak value of the pendulum animation. anim animates MetroView.current_angle from 0 out to
     * -angle or +angle and back to 0.
     */
    private int angle = 50;


    @Override
    public void onDestroy() {
        // Closes each dialog that was created and drops it. It also unregisters from EventBus to
        // match the register call in onActivityCreated, and releases the SoundPool so its loaded
        // samples are freed.
        super.onDestroy();
        if (jiePaiDialog != null) {
            jiePaiDialog.dismiss();
            jiePaiDialog = null;
        }
        if (suduDialog != null) {
            suduDialog.dismiss();
            suduDialog = null;
        }
        if (yueqiDialog != null) {
            yueqiDialog.dismiss();
            yueqiDialog = null;
        }
        EventBus.getDefault().unregister(this);
        if (soundPool != null) {
            soundPool.release();
        }
    }


    /**
     * Rebuilds the bar grid with a span count equal to beat, so every cell sits in one row.
     * Example: beat 4 gives four cells. GridLayoutManager rejects a span count below 1; the
     * exception that causes is caught here.
     */
    public void setJieZhouAdapter() {
        try {
            recycleview = null;
            jieZhouAdapter = null;
            // The view is looked up again on each call because the grid is rebuilt whenever the
            // beat count is confirmed.
            recycleview = getActivity().findViewById(R.id.recycleview);
            jiezhouList.clear();

            for (int i = 0; i < beat; i++) {
                jiezhouList.add("");
            }

            jieZhouAdapter = new JieZhouAdapter(getActivity(), jiezhouList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), beat);
            recycleview.setLayoutManager(gridLayoutManager);
            recycleview.setAdapter(jieZhouAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateJieZhouAdapter() {
        // The Tick thread calls this, so the adapter update is posted to the UI thread. It uses
        // whatever currentJieZhou holds when the posted runnable actually runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jieZhouAdapter != null) {
                    jieZhouAdapter.setCurrent(currentJieZhou);
                }
            }
        });
    }

    /**
     * EventBus delivers this event to the instance registered in onActivityCreated. It reloads the
     * instrument list, rebuilds the SoundPool, and republishes the current instrument number,
     * which makes the ViewModel observer forward it to a running Tick. An empty list changes
     * nothing.
     */
    @Subscriber
    public void onYueQiEvent(YueQiEvent event) {
        try {
            yueqilist = UserUtil.getInstance().getYueQi(getActivity());
            if (yueqilist.size() > 0) {

                set_SoundPool();
                soundNum = new SoundNum(yueqiPosition + 1);
                myViewModel.setSoundNum(soundNum);
                tv_yueqi.setText(yueqilist.get(yueqiPosition).getFilename());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires every control on the screen to the shared state. It then loads the instruments,
        // unless UserUtil still reports pending downloads.
        super.onActivityCreated(savedInstanceState);
        try {
            // This preference handle and editor are captured by the subdivision buttons below.
            SharedPreferences sp_sub = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_sub = sp_sub.edit();

            EventBus.getDefault().register(this);
            metro_btn = getActivity().findViewById(R.id.metro_btn);
            metro_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //如果音源未准备完成，不能点击
                        if (UserUtil.getInstance().downloadNum > 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            return;
                        }

                        //音源准备完成，如果还没有装备,则再次装备
                        yueqilist = UserUtil.getInstance().getYueQi(getActivity());
                        if (yueqilist.size() == 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            // An empty list means nothing is loaded yet. UserUtil is asked to
                            // prepare the instruments again, and the click ends without starting
                            // playback.
                            UserUtil.getInstance().getYueQi(getActivity(), HomeFragment.this, true);
                            return;
                        }

                        toggle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            recycleview = getActivity().findViewById(R.id.recycleview);

            bt_jia = getActivity().findViewById(R.id.bt_jia);
            bt_jian = getActivity().findViewById(R.id.bt_jian);
            tv_action = getActivity().findViewById(R.id.tv_action);
            tv_jiepai = getActivity().findViewById(R.id.tv_jiepai);
            tv_sudu = getActivity().findViewById(R.id.tv_sudu);
            tv_yueqi = getActivity().findViewById(R.id.tv_yueqi);
            setJieZhouAdapter();
            bt_jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raises tempo by one, up to a limit of 200. The new value is shown, saved,
                    // copied into the field and MetroView, and then passed to a running Tick.
                    int sudu = tempo + 1;
                    if (sudu > 200) {
                        ToastUtils.showShort("速度不能大于两百");
                        return;
                    }

                    tv_sudu.setText("" + sudu);

                    SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("tempo", sudu);
                    editor.apply();

                    tempo = sudu;
                    MetroView.show_tempo = tempo;
                    intermediateTempoChange();
                }
            });
            bt_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers tempo by one, down to 0. It follows the same save-then-apply steps as
                    // bt_jia.
                    int sudu = tempo - 1;
                    if (sudu < 0) {
                        ToastUtils.showShort("速度不能为负数");
                        return;
                    }

                    tv_sudu.setText("" + sudu);

                    SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("tempo", sudu);
                    editor.apply();

                    tempo = sudu;
                    MetroView.show_tempo = tempo;
                    intermediateTempoChange();

                }
            });
            tv_sudu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSuduDialog();
                }
            });


            // Performs the same readiness checks as metro_btn before it starts or stops playback.
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //如果音源未准备完成，不能点击
                        if (UserUtil.getInstance().downloadNum > 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            return;
                        }

                        //音源准备完成，如果还没有装备,则再次装备
                        yueqilist = UserUtil.getInstance().getYueQi(getActivity());
                        if (yueqilist.size() == 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            UserUtil.getInstance().getYueQi(getActivity(), HomeFragment.this, true);
                            return;
                        }

                        toggle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tv_jiepai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showJiePaiDialog();
                }
            });
            // Performs the same readiness checks as the start controls, but it opens the
            // instrument picker instead of toggling playback.
            tv_yueqi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //如果音源未准备完成，不能点击
                        if (UserUtil.getInstance().downloadNum > 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            return;
                        }

                        //音源准备完成，如果还没有装备,则再次装备
                        yueqilist = UserUtil.getInstance().getYueQi(getActivity());
                        if (yueqilist.size() == 0) {
                            ToastUtils.showShort("乐器还未准备好，请稍后再试");
                            UserUtil.getInstance().getYueQi(getActivity(), HomeFragment.this, true);
                            return;
                        }
                        showYueQiDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // This handle and editor are shared by metro_minus, metro_plus and the seek bar
            // listener.
            SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Button minus = getActivity().findViewById(R.id.metro_minus);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The lower limit is 0, as for bt_jian.
                        if (tempo - 1 < 0) {
                            ToastUtils.showShort("速度不能为负数");
                            return;
                        }
                        // apply updates the in-memory preferences at once, so the getInt call that
                        // follows already returns the new value. Example: tempo 120 is stored as
                        // 119 and read back as 119.
                        editor.putInt("tempo", tempo - 1);
                        editor.apply();
                        tempo = sp.getInt("tempo", 120);
                        MetroView.show_tempo = tempo;
                        // setProgress runs the seek bar listener when the progress value changes.
                        // That listener saves the tempo and calls intermediateTempoChange again.
                        seekBar.setProgress(tempo);
                        intermediateTempoChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button plus = getActivity().findViewById(R.id.metro_plus);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Performs the same steps as metro_minus, one step upward and with no
                        // lower-limit check.
                        editor.putInt("tempo", tempo + 1);
                        editor.apply();
                        tempo = sp.getInt("tempo", 120);
                        MetroView.show_tempo = tempo;
                        seekBar.setProgress(tempo);
                        intermediateTempoChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            seekBar = getActivity().findViewById(R.id.seekBar);
            // The initial progress is set before the listener is attached, so it does not write
            // the tempo back or touch the player.
            seekBar.setProgress(tempo);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        editor.putInt("tempo", progress);
                        editor.apply();
                        tempo = progress;
                        MetroView.show_tempo = tempo;
                        intermediateTempoChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            SharedPreferences sp_beat = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_beat = sp_beat.edit();
            Button minus_beat = getActivity().findViewById(R.id.beat_minus);
            minus_beat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // At least one beat, since Tick counts the bar modulo beats.
                        if (beat <= 1) {
                            return;
                        }
                        // Writes the new beat count and reads it back. MetroView and a running
                        // Tick get the new value; the grid is left as it is.
                        editor_beat.putInt("beat", beat - 1);
                        editor_beat.apply();
                        beat = sp_beat.getInt("beat", 4);
                        MetroView.show_beats = beat;
                        intermediateBeatsChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button plus_beat = getActivity().findViewById(R.id.beat_plus);
            plus_beat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Adds one beat with the same save, read-back and apply steps as
                        // beat_minus, and has no upper limit.
                        editor_beat.putInt("beat", beat + 1);
                        editor_beat.apply();
                        beat = sp_beat.getInt("beat", 4);
                        MetroView.show_beats = beat;
                        intermediateBeatsChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Button minus_sub = getActivity().findViewById(R.id.sub_minus);
            minus_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current value is taken from preferences rather than the field, and
                        // it is changed only within the range 1 to 6.
                        subdiv = sp_sub.getInt("subdiv", 1);
                        if (subdiv > 1) {
                            editor_sub.putInt("subdiv", subdiv - 1);
                            editor_sub.apply();
                            subdiv = sp_sub.getInt("subdiv", 1);
                            // MetroView gets 2 to the power (subdiv + 1). Example: subdiv 1 gives
                            // 4, 2 gives 8, and 6 gives 128.
                            MetroView.show_subdiv = (int) Math.pow(2, subdiv + 1);
                            intermediateSubChange();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Button plus_sub = getActivity().findViewById(R.id.sub_plus);
            plus_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Goes up by one while the stored value is below 6, mirroring sub_minus.
                        subdiv = sp_sub.getInt("subdiv", 1);
                        if (subdiv < 6) {
                            editor_sub.putInt("subdiv", subdiv + 1);
                            editor_sub.apply();
                            subdiv = sp_sub.getInt("subdiv", 1);
                            MetroView.show_subdiv = (int) Math.pow(2, subdiv + 1);
                            intermediateSubChange();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // NewInstanceFactory builds MyViewModel with its no-argument constructor. Because the
            // provider is scoped to the activity, the same instance is returned to every lookup
            // made through that activity.
            myViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MyViewModel.class);
            // The ViewModel is the activity's; the observer lives as long as this fragment's view.
            myViewModel.getSelectMusic().observe(getViewLifecycleOwner(), new Observer<SoundNum>() {
                @Override
                public void onChanged(SoundNum soundNum) {
                    // Passes the new number to a running Tick. sNum is also updated, so the next
                    // Tick that starts uses the same instrument.
                    intermediateSoundNumChange(soundNum.getSoundNum());
                    sNum.setSoundNum(myViewModel.getSoundNum(soundNum));
                }
            });

            sbListener();
            // The beat choices start at 2, while the subdivision choices below start at 1.
            jiepailist1.add("2");
            jiepailist1.add("3");
            jiepailist1.add("4");
            jiepailist1.add("5");
            jiepailist1.add("6");
            jiepailist1.add("7");
            jiepailist1.add("8");
            jiepailist1.add("9");
            jiepailist1.add("10");
            jiepailist1.add("11");
            jiepailist1.add("12");
            jiepailist1.add("13");
            jiepailist1.add("14");
            jiepailist1.add("15");
            jiepailist1.add("16");

            jiepailist2.add("1");
            jiepailist2.add("2");
            jiepailist2.add("3");
            jiepailist2.add("4");
            jiepailist2.add("5");
            jiepailist2.add("6");
            jiepailist2.add("7");
            jiepailist2.add("8");
            jiepailist2.add("9");
            jiepailist2.add("10");
            jiepailist2.add("11");
            jiepailist2.add("12");
            jiepailist2.add("13");
            jiepailist2.add("14");
            jiepailist2.add("15");
            jiepailist2.add("16");

            // The labels show the values that initViews loaded from preferences.
            tv_sudu.setText("" + tempo);
            tv_jiepai.setText(beat + " | " + subdiv);

            //如果音源未准备完成，暂不加载乐器
            if (UserUtil.getInstance().downloadNum > 0) {
                return;
            }
            // When instruments exist, the pool is loaded and the stored position is published.
            // Otherwise UserUtil is asked to prepare the instruments, and this fragment is passed
            // as the target.
            yueqilist = UserUtil.getInstance().getYueQi(getActivity());
            if (yueqilist.size() > 0) {
                set_SoundPool();
                soundNum = new SoundNum(yueqiPosition + 1);
                myViewModel.setSoundNum(soundNum);
                tv_yueqi.setText(yueqilist.get(yueqiPosition).getFilename());
            } else {
                UserUtil.getInstance().getYueQi(getActivity(), this, true);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets up the accent switch from "metro_switch_btn", which defaults to on. Every change writes
     * the same boolean to both "metro_switch_btn" and "metro_pointer" and then reloads pointer, so
     * the tick loop sees the new accent setting.
     */
    private void sbListener() {
        try {
            SwitchButton Accent_Button = getActivity().findViewById(R.id.metro_sb);
            SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            swiBtn_state = sp.getBoolean("metro_switch_btn", true);
            Accent_Button.setChecked(swiBtn_state);
            Accent_Button.toggle();
            Accent_Button.toggle(true);
            Accent_Button.setShadowEffect(false);//disable shadow effect
            Accent_Button.setEnabled(true);
            Accent_Button.setEnableEffect(true);
            Accent_Button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    try {
                        SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                        // The switch's own state is read here instead of isChecked. Both keys are
                        // written through separate editors, and both get the same value.
                        if (Accent_Button.isChecked()) {

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("metro_pointer", true);
                            editor.apply();

                            SharedPreferences.Editor editor1 = sp.edit();
                            editor1.putBoolean("metro_switch_btn", true);
                            editor1.apply();


                        } else {

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("metro_pointer", false);
                            editor.apply();

                            SharedPreferences.Editor editor1 = sp.edit();
                            editor1.putBoolean("metro_switch_btn", false);
                            editor1.apply();
                        }
                        // The value is read back from preferences, so pointer always matches what
                        // was stored.
                        pointer = sp.getBoolean("metro_pointer", true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homefrm;
    }


    @Override
    protected void initViews() {
        try {
            enabled = false;
            SharedPreferences sp_sub = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_sub = sp_sub.edit();

            // The stored subdivision is overwritten here, so the line below always reads 1.
            editor_sub.putInt("subdiv", 1);
            editor_sub.apply();

            SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
            tempo = sp.getInt("tempo", 120);
            beat = sp.getInt("beat", 4);
            subdiv = sp.getInt("subdiv", 1);
            MetroView.show_tempo = tempo;
            MetroView.show_beats = beat;
            // This uses subdiv * 4. With the subdiv of 1 that was just stored, the result is 4,
            // the same as the 2^(subdiv+1) formula used by the subdivision buttons.
            MetroView.show_subdiv = subdiv * 4;
            swiBtn_state = sp.getBoolean("metro_switch_btn", true);
            pointer = sp.getBoolean("metro_pointer", true);
            ThirdFragment.Lighting = sp.getBoolean("Lighting_Sbtn_state", false);
            ThirdFragment.Vibrate = sp.getBoolean("Vibrate_Sbtn_state", false);

            MetroView metroView = find(R.id.metro_view);
            metroView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    /**
     * Turns the camera torch on and off. status records the last state that was set, so repeated
     * open or close calls do nothing.
     */
    public class FlashUtils {
        private CameraManager manager;
        private Context context;
        private Camera mCamera = null;
        private boolean status = false;

        FlashUtils(Context context) {
            // The CameraManager is fetched only on Lollipop and later. On earlier versions manager
            // stays null and the old Camera API is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            this.context = context;
        }

        public void open() {
            try {
                if (status) {
                    return;
                }
                // On Android M and later, the torch is set through CameraManager on camera id "0".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        manager.setTorchMode("0", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Before M, the torch is used only if the system lists the camera-flash
                    // feature. The camera is opened once, switched to torch mode, and previewed so
                    // the light turns on.
                    final FeatureInfo[] featureInfo = this.context.getPackageManager().getSystemAvailableFeatures();
                    for (FeatureInfo i : featureInfo) {
                        if (PackageManager.FEATURE_CAMERA_FLASH.equals(i.name)) {
                            if (this.mCamera == null) {
                                this.mCamera = Camera.open();
                            }
                            final Camera.Parameters parameters = this.mCamera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            this.mCamera.setParameters(parameters);
                            this.mCamera.startPreview();
                        }
                    }
                }
                status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void close() {
            try {
                if (!status) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        manager.setTorchMode("0", false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Releases the old-API camera and clears the reference, so the next open
                    // reopens it.
                    if (this.mCamera != null) {
                        this.mCamera.stopPreview();
                        this.mCamera.release();
                        this.mCamera = null;
                    }
                }
                status = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Switches to whichever state status does not currently hold.
         */
        public void converse() {
            if (status) {
                close();
            } else {
                open();
            }
        }

    }

    /**
     * Plays ticks on its own thread. While it runs, the intermediate*Change methods rewrite its
     * tempo, beats, subdiv, soundNum, nTicks, startTime and nextTime from the UI thread, holding
     * the fragment's lock, which the thread holds while it counts and schedules.
     */
    class Tick extends Thread {
        protected int nTicks; // count of ticks for player
        protected long startTime; // time of most recent call to start
        protected long nextTime; // time of next tick
        protected int tempo; //tempo in quarter notes per minute
        protected int beats;
        protected int subdiv;
        protected int soundNum;
        /**
         * volatile makes a false value written by toggle on the UI thread visible to this loop.
         */
        volatile boolean keepGoing;
        /**
         * Direction of the next pendulum swing. It flips after every tick, so the swings alternate
         * sides.
         */
        boolean pendl;
        /**
         * The most recent wait before a tick. anim uses it on the UI thread as the length of the
         * swing.
         */
        long detime;

        public Tick(int tp, int bts, int sd, int sndNum) {
            tempo = tp;
            beats = bts;
            subdiv = sd;
            soundNum = sndNum;
            keepGoing = true;
        }

        @Override
        public void run() {
            try {
                nTicks = 0; // start beat counting
                startTime = System.currentTimeMillis(); // start the timer
                nextTime = startTime; // next tick is immediate
                pendl = true; // start the pendulum


                while (keepGoing) {
                    // A new FlashUtils is made on every pass. A tick opens and closes the same
                    // instance, so its status flag stays consistent.
                    FlashUtils fl = new FlashUtils(getContext());
                    long sleepTime;
                    synchronized (HomeFragment.this) {
                        // nextTime is read under the lock because the intermediate*Change methods
                        // can rewrite it from the UI thread.
                        sleepTime = nextTime - System.currentTimeMillis(); // time to next tick
                    }
                    detime = sleepTime;
                    if (getActivity() != null) {
                        // A swing animation is posted on every pass, but anim starts one only when
                        // detime is positive. In practice that happens on the pass that sleeps
                        // until the next tick, so each interval gets one swing.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                anim();
                            }
                        });
                    }


                    /* sleep until the next tick */
                    if (sleepTime <= 0) {

                        // If the fragment is no longer attached, toggle switches the metronome
                        // off. With enabled true, that clears keepGoing, and the loop ends after
                        // this pass.
                        if (getActivity() == null) {
                            toggle();
                        }

                        // Finds the instrument at index soundNum - 1 and uses its play id for both
                        // the accent sound and the regular sound. If no instrument matches, the
                        // ids from the previous pass are kept.
                        for (int yueqi_i = 0; yueqi_i < yueqilist.size(); yueqi_i++) {
                            if (yueqi_i == soundNum - 1) {
                                soundId_p = yueqilist.get(yueqi_i).getPlayId();
                                soundId = yueqilist.get(yueqi_i).getPlayId();
                            }
                        }

                        int currentTick;
                        synchronized (HomeFragment.this) {
                            nTicks += 1; // count this tick
                            // nTicks is counted before this line, so the first tick of each bar
                            // maps to 0. A bar has beats * subdiv ticks. Example with beats 4 and
                            // subdiv 2: ticks 1 to 9 give 0 to 7, then 0, and light cells 0, 0,
                            // 1, 1, 2, 2, 3, 3, 0.
                            currentTick = (nTicks - 1) % (beats * subdiv);
                        }
                        // With pointer on, the first tick of a bar plays the accent at full volume
                        // and the regular sound below it at 0.3 volume on top.
                        if (currentTick == 0) {
                            // downbeat
                            if (pointer) {
                                soundPool.play(soundId_p, 1f, 1f, 1, 0, 1f);
                            }
                            currentJieZhou = 0;
                            updateJieZhouAdapter();
                        }
                        if (currentTick > 0) {
                            // Integer division groups the subdivided ticks under their beat.
                            // Example: subdiv 3 maps ticks 3 to 5 to cell 1.
                            currentJieZhou = currentTick / subdiv;
                            updateJieZhouAdapter();
                        }
                        //在这放要执行的图片和震动，并将节拍改变
                        soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1f);

                        //节奏闪灯
                        if (ThirdFragment.Lighting) {
                            // The torch stays on only during the short sleep below, then fl.close
                            // turns it off.
                            fl.open();
                        }
                        //节奏震动
                        if (ThirdFragment.Vibrate) {
                            // The pattern {0, 100} buzzes for 100 ms with no delay and no repeat.
                            // It runs on the Tick thread.
                            startVibrate(getActivity(), new long[]{0, 100}, false);
                        }

                        pendl = !pendl;
                        try {
                            // Waits for 100 ms or half an interval, whichever is shorter. Example:
                            // tempo 120 with subdiv 1 has a 500 ms interval, so it waits 100 ms.
                            // Tempo 400 with subdiv 4 has a 37.5 ms interval, so it waits 18 ms.
                            Thread.sleep(Math.min(100, (long) (delayTime() / 2)));
                        } catch (InterruptedException ie) {
                            // pause execution
                        }
                        synchronized (HomeFragment.this) {
                            // The next time comes from startTime and the tick count rather than
                            // from now, so a late tick does not push later ticks back. Example:
                            // start T with a 500 ms interval puts tick 3 at T + 1500.
                            nextTime = tickTime(nTicks);
                        }
                        fl.close();
                    } else {
                        try {
                            // An intermediate*Change call interrupts this sleep, so the loop reads
                            // its rebased nextTime at once. The empty catch lets the loop
                            // continue.
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ie) {
                            // pause execution
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Time at which nth beat should occur
         */
        protected long tickTime(int n) {
            return (startTime + Math.round(n * delayTime()));
        }

        /**
         * Time between successive ticks, in mSec
         */
        protected double delayTime() {
            return (60 * 1000.0) / (tempo * subdiv);
        }

        /**
         * Swings from 0 to -angle and back when pendl is true, and to +angle and back otherwise.
         * The swing lasts detime + 100 ms. MetroView.current_angle is updated on every animation
         * frame.
         */
        private void anim() {
            try {
                if (pendl) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0F, -angle, 0f);
                    if (tick.detime > 0) {
                        animator.setDuration(tick.detime + 100);
                        animator.setInterpolator(new MyInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                MetroView.current_angle = (float) animation.getAnimatedValue();
                            }
                        });
                        animator.start();
                    }
                } else {
                    ValueAnimator animator = ValueAnimator.ofFloat(0F, angle, 0f);
                    if (tick.detime > 0) {
                        animator.setDuration(tick.detime + 100);
                        animator.setInterpolator(new MyInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                MetroView.current_angle = (float) animation.getAnimatedValue();
                            }
                        });
                        animator.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The dialog is built once and reused. A chosen instrument stays pending until confirm, which
     * commits it and publishes the number through the ViewModel.
     */
    private void showYueQiDialog() {
        try {


            if (yueqiDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_yueqi, null));
                yueqiDialog = builder.create();
                // The dialog is shown before setDialogStyle and the findViewById calls, because an
                // AlertDialog's content views exist only once it has been created.
                yueqiDialog.show();
                setDialogStyle(yueqiDialog, 0, 220);

                View quxiao = yueqiDialog.findViewById(R.id.tv_quxiao);
                View queren = yueqiDialog.findViewById(R.id.tv_queren);
                RecyclerView rv2 = yueqiDialog.findViewById(R.id.rv1);
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yueqiDialog.dismiss();
                    }
                });
                queren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The dismiss listener runs from a posted message, so linshiyueqi is
                            // still set when it is read just after dismiss. If nothing was
                            // clicked, the current instrument is kept.
                            yueqiDialog.dismiss();

                            if (linshiyueqi != null) {
                                yueqi = linshiyueqi;
                                yueqiPosition = linshiyueqiPosition;
                                tv_yueqi.setText(yueqi.getFilename());
                                // soundNum is changed in place and published again. The ViewModel
                                // observer then calls intermediateSoundNumChange, which switches a
                                // running Tick to the new instrument.
                                soundNum.soundNum = yueqiPosition + 1;
                                myViewModel.setSoundNum(soundNum);
                                updateJieZhouAdapter();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The adapter is built once with the list and position as they are when the dialog
                // is first created.
                yueqi = yueqilist.get(yueqiPosition);
                selectYueQiAdapter = new SelectYueQiAdapter(getActivity(), yueqilist, yueqi, true);

                rv2.setLayoutManager(new GridLayoutManager(getContext(), 4
                ));
                rv2.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);

                        // In the four-column grid, positions above 3 are in the second row or
                        // later, and those items get a 36 dp top gap.
                        if (parent.getChildLayoutPosition(view) > 3) {
                            outRect.top = SizeUtils.dp2px(36);
                        }
                    }
                });
                rv2.setAdapter(selectYueQiAdapter);
                selectYueQiAdapter.setClickListener(new SelectYueQiAdapter.ClickListener() {
                    @Override
                    public void click(YueQiBean data, int position) {
                        linshiyueqiPosition = position;
                        linshiyueqi = data;
                    }
                });

                yueqiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        linshiyueqiPosition = -1;
                        linshiyueqi = null;
                    }
                });
            }


            yueqiDialog.show();
            // Each time the dialog opens, the committed instrument is marked in the adapter.
            selectYueQiAdapter.updateCurrenData(yueqi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a tempo from a number-only field. Empty input and values above 200 are refused with a
     * toast. An accepted value goes through the same save and apply steps as the tempo buttons.
     */
    private void showSuduDialog() {
        try {
            if (suduDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sudu, null));
                suduDialog = builder.create();
                suduDialog.show();

                setDialogStyle(suduDialog, 10, 45);
                SharedPreferences sp = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                edit_sudu = suduDialog.findViewById(R.id.edit);
                edit_sudu.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit_sudu.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

                suduDialog.findViewById(R.id.tv_queren).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The dialog is dismissed first, so it closes whether the input is
                            // accepted or not.
                            suduDialog.dismiss();

                            String s = edit_sudu.getText().toString();

                            if (TextUtils.isEmpty(s)) {
                                ToastUtils.showShort("速度不能为空");
                                return;
                            }

                            // A digit string too long for an int makes parseInt throw
                            // NumberFormatException. The catch below handles it and leaves tempo
                            // unchanged.
                            int i = Integer.parseInt(s);
                            if (i < 0) {
                                ToastUtils.showShort("速度不能为负数");
                                return;
                            }

                            if (i > 200) {
                                ToastUtils.showShort("速度不能大于两百");
                                return;
                            }

                            tv_sudu.setText(s);
                            editor.putInt("tempo", i);
                            editor.apply();
                            tempo = i;
                            MetroView.show_tempo = tempo;

                            intermediateTempoChange();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            suduDialog.show();
            // Clearing these window flags lets the dialog take focus and bring up the input method
            // for the edit field.
            suduDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            suduDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // The focus and keyboard request is posted 300 ms later, so it runs after the dialog
            // window is on screen.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    //设置可获得焦点
                    edit_sudu.setFocusable(true);
                    edit_sudu.setFocusableInTouchMode(true);
                    //请求获得焦点
                    edit_sudu.requestFocus();
                    //调用系统输入法
                    InputMethodManager inputManager = (InputMethodManager) edit_sudu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_sudu, 0);
                }

            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first list picks beats and the second picks the subdivision; both start from the stored
     * values. On confirm, only the beat is parsed, saved, passed to a running Tick and used to
     * rebuild the grid; the subdivision pick appears only in the label.
     */
    private void showJiePaiDialog() {
        try {
            if (jiePaiDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_jiepai, null));
                jiePaiDialog = builder.create();
                jiePaiDialog.show();

                setDialogStyle(jiePaiDialog, 0, 220);

                View quxiao = jiePaiDialog.findViewById(R.id.tv_quxiao);
                View queren = jiePaiDialog.findViewById(R.id.tv_queren);
                RecyclerView rv1 = jiePaiDialog.findViewById(R.id.rv1);
                RecyclerView rv2 = jiePaiDialog.findViewById(R.id.rv2);
                rv2.setVisibility(View.VISIBLE);
                SharedPreferences sp_beat = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_beat = sp_beat.edit();
                jiepaidata1 = sp_beat.getInt("beat", 4) + "";
                jiepaidata2 = sp_beat.getInt("subdiv", 1) + "";
                quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jiePaiDialog.dismiss();
                    }
                });
                queren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            jiePaiDialog.dismiss();
                            // If no row was clicked in either list, confirm changes nothing.
                            if (TextUtils.isEmpty(linshijiepaidata1) && TextUtils.isEmpty(linshijiepaidata2)) {
                                return;
                            }
                            if (!TextUtils.isEmpty(linshijiepaidata1)) {
                                jiepaidata1 = linshijiepaidata1;
                            }
                            if (!TextUtils.isEmpty(linshijiepaidata2)) {
                                jiepaidata2 = linshijiepaidata2;
                            }
                            tv_jiepai.setText(jiepaidata1 + " | " + jiepaidata2);
                            // parseInt can accept jiepaidata1 because every beat choice is a
                            // numeric string.
                            editor_beat.putInt("beat", Integer.parseInt(jiepaidata1));
                            editor_beat.apply();
                            beat = sp_beat.getInt("beat", 4);
                            MetroView.show_beats = beat;
                            intermediateBeatsChange();
                            setJieZhouAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                selectJiePaiAdapter1 = new SelectJiePaiAdapter(getActivity(), jiepailist1, jiepaidata1, false);
                selectJiePaiAdapter2 = new SelectJiePaiAdapter(getActivity(), jiepailist2, jiepaidata2, false);

                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
                linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext());
                linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                rv1.setLayoutManager(linearLayoutManager1);
                rv1.setAdapter(selectJiePaiAdapter1);

                selectJiePaiAdapter1.setClickListener(new SelectJiePaiAdapter.ClickListener() {
                    @Override
                    public void click(String data, int position) {
                        linshijiepaidata1 = data;
                    }
                });

                // Scrolls to the stored beat after 20 ms, once the list has been laid out.
                // Example: beat 4 is at index 2, because the list starts at "2".
                for (int i = 0; i < jiepailist1.size(); i++) {
                    if (TextUtils.equals(jiepailist1.get(i), jiepaidata1)) {
                        int finalI = i;
                        rv1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rv1.scrollToPosition(finalI);
                            }
                        }, 20);

                    }
                }
                rv2.setLayoutManager(linearLayoutManager2);
                rv2.setAdapter(selectJiePaiAdapter2);
                selectJiePaiAdapter2.setClickListener(new SelectJiePaiAdapter.ClickListener() {
                    @Override
                    public void click(String data, int position) {
                        linshijiepaidata2 = data;
                    }
                });

                for (int i = 0; i < jiepailist2.size(); i++) {
                    if (TextUtils.equals(jiepailist2.get(i), jiepaidata2)) {
                        int finalI = i;
                        rv2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rv2.scrollToPosition(finalI);
                            }
                        }, 20);

                    }
                }

                jiePaiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        linshijiepaidata1 = null;
                        linshijiepaidata2 = null;
                    }
                });
            }
            // Each time the dialog opens, both adapters are refreshed with the committed values.
            selectJiePaiAdapter1.updateCurrenData(jiepaidata1);
            selectJiePaiAdapter2.updateCurrenData(jiepaidata2);
            jiePaiDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Docks the dialog at the bottom with no window background. The width is the full display
     * width, or the display width minus jianju dp on each side. The height is given in dp.
     * Example: jianju 10 and height 45 give the display width minus 20 dp and a height of 45 dp.
     */
    public static void setDialogStyle(AlertDialog alertDialog, int jianju, int height) {

        try {
            Window dialogWindow = alertDialog.getWindow();

            dialogWindow.setBackgroundDrawable(null);

            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.gravity = Gravity.BOTTOM;//对齐方式底部但不是居中显示，而是居中底部显示

            //设置窗口的宽度
            Display display =
                    ((WindowManager) alertDialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (jianju > 0) {
                lp.width = display.getWidth() - SizeUtils.dp2px(jianju * 2);
            } else {
                lp.width = display.getWidth();
            }

            lp.height = SizeUtils.dp2px(height);

            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the SoundPool with a new pool that has one stream per instrument, and loads each
     * instrument's local file. load returns an id at once while decoding continues in the
     * background. Callers invoke this only with a non-empty list, since the builder rejects a
     * maximum of zero streams.
     */
    public void set_SoundPool() {
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // The old pool is released first, so its samples are freed and any old play ids in the
            // list stop being used.
            if (soundPool != null) {
                soundPool.release();
            }
            soundPool = new SoundPool.Builder().setMaxStreams(yueqilist.size()).setAudioAttributes(audioAttributes).build();
            for (int i = 0; i < yueqilist.size(); i++) {
                int play = soundPool.load(yueqilist.get(i).getLocalPath(), 1);
                yueqilist.get(i).setPlayId(play);
                //load完成之后，保存生成的playId
                UserUtil.getInstance().updateYueQi(getActivity(), yueqilist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 中间改变速度
     */
    private synchronized void intermediateTempoChange() {
        try {
            if (!enabled) {
                return;
            }
            // The tick just played has index nTicks - 1. This gap is measured against the old
            // tempo because tick.tempo has not been replaced yet.
            long sinceLastTick = System.currentTimeMillis() - tick.tickTime(tick.nTicks - 1);
            tick.tempo = tempo;
            // Example: the last tick was 300 ms ago. At a new tempo of 120 with subdiv 1 the
            // interval is 500 ms, so the start moves back 300 ms and the next tick falls 200 ms
            // from now. At tempo 300 the interval is 200 ms, so a tick plays at once.
            if (sinceLastTick >= tick.delayTime()) {
                tick.nTicks = 0;
                tick.startTime = System.currentTimeMillis();
                tick.nextTime = tick.startTime;//数据改变要马上执行，这里不可以加变慢的时间
            } else {
                // nTicks 1 means the next tick counts as the second position in the bar. The reset
                // to 0 above makes the immediate tick a downbeat.
                tick.nTicks = 1;
                tick.startTime = System.currentTimeMillis() - sinceLastTick;
                tick.nextTime = tick.tickTime(1);
            }

            // Wakes the Tick thread if it is sleeping, so it reads the new nextTime straight away.
            tick.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same re-anchoring as intermediateTempoChange. The beat count does not enter
     * delayTime, so only the bar position is reset.
     */
    private synchronized void intermediateBeatsChange() {
        try {
            if (!enabled) {
                return;
            }
            long sinceLastTick = System.currentTimeMillis() - tick.tickTime(tick.nTicks - 1);
            tick.beats = beat;
            if (sinceLastTick >= tick.delayTime()) {
                tick.nTicks = 0;
                tick.startTime = System.currentTimeMillis();
                tick.nextTime = tick.startTime;//数据改变要马上执行，这里不可以加变慢的时间
            } else {
                tick.nTicks = 1;
                tick.startTime = System.currentTimeMillis() - sinceLastTick;
                tick.nextTime = tick.tickTime(1);
            }

            tick.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same re-anchoring. Here subdiv changes delayTime, so the comparison below uses the
     * new interval.
     */
    private synchronized void intermediateSubChange() {
        try {
            if (!enabled) {
                return;
            }
            long sinceLastTick = System.currentTimeMillis() - tick.tickTime(tick.nTicks - 1);
            tick.subdiv = subdiv;
            if (sinceLastTick >= tick.delayTime()) {
                tick.nTicks = 0;
                tick.startTime = System.currentTimeMillis();
                tick.nextTime = tick.startTime;//数据改变要马上执行，这里不可以加变慢的时间
            } else {
                tick.nTicks = 1;
                tick.startTime = System.currentTimeMillis() - sinceLastTick;
                tick.nextTime = tick.tickTime(1);
            }

            tick.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 中间改变音源
     */
    public synchronized void intermediateSoundNumChange(int soundNum) {
        try {
            if (!enabled) {
                return;
            }
            long sinceLastTick = System.currentTimeMillis() - tick.tickTime(tick.nTicks - 1);
            tick.soundNum = soundNum;
            sNum.soundNum = soundNum;
            if (sinceLastTick >= tick.delayTime()) {
                tick.nTicks = 0;
                tick.startTime = System.currentTimeMillis();
                tick.nextTime = tick.startTime;//数据改变要马上执行，这里不可以加变慢的时间
            } else {
                tick.nTicks = 1;
                tick.startTime = System.currentTimeMillis() - sinceLastTick;
                tick.nextTime = tick.tickTime(1);
            }

            tick.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called when start button is clicked to toggle enabled state
     */
    private void toggle() {
        try {
            enabled = !enabled;
            if (enabled) {
                currentJieZhou = 0;
                jieZhouAdapter.setCurrent(0);
                tv_action.setText("END");
                tick = new Tick(tempo, beat, subdiv, sNum.getSoundNum());
                tick.start();
            } else {
                tv_action.setText("START");
                if (tick != null) {
                    tick.keepGoing = false;
                    tick.interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * vibrate takes a repeat index. A value of -1 plays the pattern once, and 1 repeats from the
     * second entry of the pattern.
     */
    public static void startVibrate(final Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * Cancels any vibration that is running, including one repeating from startVibrate.
     */
    public static void stopVibrate(final Activity activity) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.cancel();
    }
}
