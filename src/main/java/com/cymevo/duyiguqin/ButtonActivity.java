/*
 * Runs a seven-string tuner screen that computes target frequencies for five tunings, takes live
 * pitches from a ListenerFragment and marks the string each pitch belongs to. onCreate builds the
 * note map, then the five frequency lists, then calls getListCha, which copies one tuning into
 * list_pinlv and derives the midpoints that updateDataForPitch compares pitches against while auto
 * mode is on. Tapping a string button, or switching auto off, fixes the string by hand. Two bottom
 * dialogs change the reference frequency, which rebuilds all five lists, or the chosen tuning.
 * Reference pitch, notation and tuning position are kept in a SharedPreferences file and in static
 * fields that static getters return, and the two tuner views send display text back through
 * UpdateDataListener.
 */
package com.cymevo.duyiguqin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.suke.widget.SwitchButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements ListenerFragment.TaskCallbacks, so the fragment can hand each PitchDifference to
 * onProgressUpdate, which redraws both tuner views.
 */
public class ButtonActivity extends AppCompatActivity implements ListenerFragment.TaskCallbacks {

    /**
     * Preference keys that hold the on/off positions of the two settings switches. They are stored
     * apart from the values those switches write.
     */
    private static final String SWITCH_BUTTON_STATE = "switch_button_state";
    private static final String SWITCH_BUTTON_STATE2 = "switch_button_state2";
    /**
     * The one preferences file that every read and write in this class uses.
     */
    public static final String PREFS_FILE = "prefs_file";
    public static final String CURRENT_TUNING = "current_tuning";
    public static final String USE_SCIENTIFIC_NOTATION = "use_scientific_notation";
    protected static final String REFERENCE_PITCH = "reference_pitch";
    private static final String TAG_LISTENER_FRAGMENT = "listener_fragment";
    public static final int RECORD_AUDIO_PERMISSION = 0;

    /**
     * These statics are shared by all instances. In each onCreate, sbListener, setTuning and
     * setReferencePitch reload swiBtn_state, swiBtn_state2, tuningPosition and referencePitch from
     * PREFS_FILE.
     */
    private static boolean swiBtn_state;
    private static boolean swiBtn_state2;
    private static int tuningPosition;
    private static int referencePitch;
    private static int referencePosition;
    /**
     * The on-screen auto switch changes the instance field isZiDong, not this static.
     */
    private static boolean isAutoModeEnabled = true;

    View view_back;
    View main_view_top;
    TextView tv_big_text;
    TextView tv_jinhao_text;
    TextView tv_small_text;
    TextView tv_yinzhun;
    TextView tv_c;
    TextView tv_d;
    TextView tv_f;
    TextView tv_g;
    TextView tv_a;
    TextView tv_dangqian_yin;
    TextView tv_biaozhun_yin;
    TextView tv_dangqian_xian;
    TextView tv_c_x;
    TextView tv_d_x;

    /**
     * Stays 0 until a string is first chosen. updateXianM returns early for 0, so nothing is
     * highlighted before that.
     */
    int current_xian;//1-7
    double current_yin;//当前音值

    TunerView tunerView;
    KeyView keyView;

    AlertDialog yinDiaoDialog;
    SelectYinDiaoAdapter selectYinDiaoAdapter;

    TextView tv_xian_1;//音调
    int yinPosition;// 0-正调   1-锐宾调  2-慢角调  3-慢宫调  4-清商调
    int linshiYinPosition = -1;//对话框中临时选中的音调

    SwitchButton sb_zidong;
    /**
     * Gates updateDataForPitch: while false, detected pitches still update the readout but no
     * longer move the string highlight.
     */
    boolean isZiDong=true;

    TextView tv_pinlv;//频率
    AlertDialog pinlvDialog;
    EditText edit_pv;

    /**
     * Seven target frequencies in string order, so string n reads index n-1. getListCha refills it
     * from one of the five lists below.
     */
    List<Double> list_pinlv = new ArrayList<>();//当前音调对应的弦的频率  7个弦
    List<Double> list_pinlv_zhenggong = new ArrayList<>();//频率(正宫调)
    List<Double> list_pinlv_ruibin = new ArrayList<>();//频率(锐宾调)
    List<Double> list_pinlv_manjiao = new ArrayList<>();//频率(慢角调)
    List<Double> list_pinlv_mangong = new ArrayList<>();//频率(慢宫调)
    List<Double> list_pinlv_qingshang = new ArrayList<>();//频率(清商调)
    /**
     * Six midpoints, one between each pair of neighbouring strings in list_pinlv.
     * updateDataForPitch uses them as upper bounds to choose a string.
     */
    List<Double> list_pinlv_cha = new ArrayList<>();//频率差

    List<String> list_pinlv_yin = new ArrayList<>();//音调（唱谱）
    List<String> list_tv_xian_1 = new ArrayList<>();//实际的音调

    /**
     * Note name to semitone exponent, filled by setMap. customTuner divides the reference by
     * 2^(1/12) raised to this value.
     */
    Map<String, Integer> semitonesBelowReference = new HashMap<>();

    /**
     * Two decimals at most, trailing zeros dropped: 65.406 formats as "65.41", 70.0 as "70". The
     * point is a dot in every locale, since the text is parsed back with Double.parseDouble.
     */
    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Maps the static tuningPosition, which setTuning loads from CURRENT_TUNING with a default of
     * 0.
     */
    public static Tuning getCurrentTuning() {
        return TuningMapper.getTuningFromPosition(tuningPosition);
    }
    public static int getReferencePitch() { return referencePitch; }
    public static boolean isAutoModeEnabled() { return isAutoModeEnabled; }

    public static int getReferencePosition() {
        return referencePosition - 1;
    }

    UpdateDataListener updateDataListener;


    /**
     * Callbacks that TunerView and KeyView receive in onProgressUpdate, through which they push
     * text back into this screen's labels. updateXian is a no-op here.
     */
    public interface UpdateDataListener {
        abstract void updateXian();//更新实时弦
        abstract void updateYinZhun(String value);
        abstract void updateZhongJian(String fuhao,String qiudu,String zhongjian);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        StatusNavBarUtil.transparentStatusBar(getWindow());//实现状态栏透明
        StatusNavBarUtil.transparentNavBar(getWindow());//实现导航栏透明

        setContentView(R.layout.activity_button);

        main_view_top=findViewById(R.id.main_view_top);
        tv_big_text = findViewById(R.id.tv_big_text);
        tv_jinhao_text = findViewById(R.id.tv_jinhao_text);
        tv_small_text = findViewById(R.id.tv_small_text);
        tv_yinzhun=findViewById(R.id.tv_yinzhun) ;

        tv_c = findViewById(R.id.tv_c);
        tv_d = findViewById(R.id.tv_d);
        tv_f = findViewById(R.id.tv_f);
        tv_g = findViewById(R.id.tv_g);
        tv_a = findViewById(R.id.tv_a);
        tv_c_x = findViewById(R.id.tv_c_x);
        tv_d_x = findViewById(R.id.tv_d_x);

        tv_dangqian_yin = findViewById(R.id.tv_dangqian_yin);
        tv_biaozhun_yin = findViewById(R.id.tv_biaozhun_yin);
        tv_dangqian_xian = findViewById(R.id.tv_dangqian_xian);
        tv_xian_1=findViewById(R.id.tv_xian_1);
        sb_zidong=findViewById(R.id.sb_zidong);

        view_back = findViewById(R.id.view_back);

        tv_pinlv = findViewById(R.id.tv_pinlv);
        tunerView = findViewById(R.id.pitch);
        keyView = findViewById(R.id.keyview);

        // Depends on main_view_top having been found above, since it resizes that view's layout
        // params.
        setStatusBarHeight();

        // Must run before getPinLvData, since customTuner looks every note up in
        // semitonesBelowReference.
        setMap();//设置map

        getPinLvData();//生成频率头及音调数据

        // Selects tuning 0 and builds its midpoints. current_xian is still 0 here, so updateXianM
        // does nothing and only the button labels are set.
        getListCha(0);//当前音调  生成频率差值

        // Recording starts here on first launch. onResume skips its own start on this first pass
        // through the isFirst flag.
        PermissionCallback.requestWithPurpose(ButtonActivity.this, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                // Only starts when the callback reports at least one granted permission; a null or
                // empty list does nothing.
                if(permissions!=null&&permissions.size()>0){
                    startRecording();
                }
            }
        },Manifest.permission.RECORD_AUDIO);

        // Reads the saved switch states before setReferencePitch runs below, and attaches
        // listeners that later write REFERENCE_PITCH and call setReferencePitch again.
        sbListener();//设置按钮监听

        // Set the current values for pitch reference and tuning
        setTuning();
        setReferencePitch();

        //置该窗口总是保持亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //返回
        view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Passed to both tuner views on every onProgressUpdate, so their text reaches tv_yinzhun
        // and the three centre labels.
        updateDataListener =new UpdateDataListener() {
            @Override
            public void updateXian() {
            }
            @Override
            public void updateYinZhun(String value) {
               updateYinZhunM(value);
            }
            @Override
            public void updateZhongJian(String fuhao,String qiudu,String zhongjian) {
               updateZhongJianM(fuhao,qiudu,zhongjian);
            }
        };

        tv_xian_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYinDiaoDialog();
            }
        });

        // Two toggles flip the switch and flip it back, so it ends where it started. Both run
        // before the change listener is attached below.
        sb_zidong.toggle();
        sb_zidong.toggle(true);
        sb_zidong.setShadowEffect(false);
        sb_zidong.setEnabled(true);
        sb_zidong.setEnableEffect(true);
        sb_zidong.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning auto off with no string chosen yet (current_xian 0) selects string 1, so
                // manual mode always has a target frequency.
                if(sb_zidong.isChecked()){
                    isZiDong=true;
                }else {
                    isZiDong=false;
                    if(current_xian==0){
                        updateXianM(1);
                    }
                }
            }
        });

        // A manual pick clears isZiDong and turns sb_zidong off with it.
        tv_c.setOnClickListener(view -> {
            // The buttons map to strings 1 to 7 in the order tv_c, tv_d, tv_f, tv_g, tv_a, tv_c_x,
            // tv_d_x. This is the same order updateXianM highlights.
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(1);
        });
        tv_d.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(2);
        });
        tv_f.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(3);
        });
        tv_g.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(4);
        });
        tv_a.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(5);
        });
        tv_c_x.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(6);
        });
        tv_d_x.setOnClickListener(view -> {
            isZiDong=false;
            sb_zidong.setChecked(false);
            updateXianM(7);
        });

        tv_pinlv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPinLvDialog();
            }
        });
    }

    /**
     * Shows a bottom dialog for typing a new reference frequency in whole hertz. The dialog is
     * built once and reused on later taps.
     */
    private void showPinLvDialog() {
        try {
            // The dialog is built and its confirm listener attached only on the first call. Later
            // calls skip straight to show().
            if (pinlvDialog == null){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_sudu,null);
                builder.setView(inflate);
                pinlvDialog=builder.create();
                pinlvDialog.show();
                // Bottom-aligned, 10 dp narrower than the screen on each side, 45 dp tall.
                setDialogStyle(pinlvDialog,10,45);

                edit_pv = pinlvDialog.findViewById(R.id.edit);
                edit_pv.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Only digits are accepted, so the text cannot hold a minus sign or a decimal
                // point.
                edit_pv.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                pinlvDialog.findViewById(R.id.tv_queren).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            //确定
                            pinlvDialog.dismiss();
                            String pv = edit_pv.getText().toString();
                            if(TextUtils.isEmpty(pv)){
                                ToastUtils.showShort("频率不能为空");
                                return;
                            }
                            // A digit string too long for an int makes parseInt throw. The catch
                            // below only prints the trace, and no list is changed.
                            int i = Integer.parseInt(pv);
                            if(i<0){
                                ToastUtils.showShort("频率不能为负数");
                                return;
                            }
                            // Shows the typed text as is, so "0440" displays with its leading zero
                            // while the lists use 440.
                            tv_pinlv.setText(pv+"HZ");
                            // Rebuilds all five tunings from the new reference, so a later tuning
                            // switch also uses it, not just the current one.
                            getZhengGong(i);//生成频率数据(正宫调)
                            getRuiBin(i);//生成频率数据(锐宾调)
                            getManJiao(i);//生成频率数据(慢角调)
                            getManGong(i);//生成频率数据(慢宫调)
                            getQingShang(i);//生成频率数据(清商调)
                            // Reloads the current tuning so list_pinlv, the midpoints, the
                            // highlighted string's target and the labels follow the new frequency.
                            getListCha(yinPosition);//当前音调  生成频率差值
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            // Runs on every call, including the first, after the window was already sized by
            // setDialogStyle.
            pinlvDialog.show();
            // Clearing these window flags lets the dialog take focus and accept input from the
            // soft keyboard for the EditText.
            pinlvDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            pinlvDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Focus and the keyboard are requested 300 ms later so the dialog window is showing
            // before showSoftInput is called.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    edit_pv.setFocusable(true);
                    edit_pv.setFocusableInTouchMode(true);
                    edit_pv.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) edit_pv.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(edit_pv, 0);
                }

            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes string xian (1 to 7) the current one. It shows its number and target frequency and
     * highlights its button. Values outside 1 to 7 other than 0 still clear every highlight.
     */
    private void updateXianM(int xian) {
        if(xian==0)return;
        current_xian=xian;
        tv_dangqian_xian.setText(current_xian+"弦");

        // Skips the frequency update while list_pinlv is empty. A non-empty list is assumed to
        // hold seven entries, since index xian-1 is read.
        if(list_pinlv.size()>0){
            tv_biaozhun_yin.setText("" + list_pinlv.get(xian - 1));
            tunerView.setBiaoZhunYin(list_pinlv.get(xian -1));
        }

        // Every button is first reset to the plain background and dark text, so only the branch
        // below leaves one highlighted.
        tv_c.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_d.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_f.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_g.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_a.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_c_x.setBackgroundResource(R.drawable.shape_f2f2f2_12);
        tv_d_x.setBackgroundResource(R.drawable.shape_f2f2f2_12);

        tv_c.setTextColor(0xFF0F0F0F);
        tv_d.setTextColor(0xFF0F0F0F);
        tv_f.setTextColor(0xFF0F0F0F);
        tv_g.setTextColor(0xFF0F0F0F);
        tv_a.setTextColor(0xFF0F0F0F);
        tv_c_x.setTextColor(0xFF0F0F0F);
        tv_d_x.setTextColor(0xFF0F0F0F);

        if(xian==1){
            tv_c.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_c.setTextColor(Color.WHITE);
        }else if(xian==2){
            tv_d.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_d.setTextColor(Color.WHITE);
        }else if(xian==3){
            tv_f.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_f.setTextColor(Color.WHITE);
        }else if(xian==4){
            tv_g.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_g.setTextColor(Color.WHITE);
        }else if(xian==5){
            tv_a.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_a.setTextColor(Color.WHITE);
        }else if(xian==6){
            tv_c_x.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_c_x.setTextColor(Color.WHITE);
        }else if(xian==7){
            tv_d_x.setBackgroundResource(R.drawable.shape_d3c390_12);
            tv_d_x.setTextColor(Color.WHITE);
        }
    }

    /**
     * Relabels the seven buttons for yinPosition 0 to 4. Each label matches the note the matching
     * get method passes to customTuner, except that the first string in tuning 3 shows "B" while
     * its frequency comes from "B1".
     */
    private void updateText() {
        if(yinPosition==0){
            tv_c.setText("C");
            tv_d.setText("D");
            tv_f.setText("F");
            tv_g.setText("G");
            tv_a.setText("A");
            tv_c_x.setText("c");
            tv_d_x.setText("d");
        }else if(yinPosition==1){
            tv_c.setText("C");
            tv_d.setText("D");
            tv_f.setText("F");
            tv_g.setText("G");
            tv_a.setText("bB");
            tv_c_x.setText("c");
            tv_d_x.setText("d");
        }else if(yinPosition==2){
            tv_c.setText("C");
            tv_d.setText("D");
            tv_f.setText("E");
            tv_g.setText("G");
            tv_a.setText("A");
            tv_c_x.setText("c");
            tv_d_x.setText("d");
        }else if(yinPosition==3){
            tv_c.setText("B");
            tv_d.setText("D");
            tv_f.setText("E");
            tv_g.setText("G");
            tv_a.setText("A");
            tv_c_x.setText("B");
            tv_d_x.setText("d");
        }else if(yinPosition==4){
            tv_c.setText("C");
            tv_d.setText("bE");
            tv_f.setText("F");
            tv_g.setText("G");
            tv_a.setText("bB");
            tv_c_x.setText("c");
            tv_d_x.setText("be");
        }
    }

    /**
     * Fills the exponent table. A larger value means a lower note: "C" is -16 + 49 = 33 and "B1"
     * is 34, one semitone lower. Keys are case-sensitive, so "bE" and "be" are separate entries.
     */
    private void setMap() {
        //定义hashmap 的对象的集合
        semitonesBelowReference.clear();
        // Every entry is written as a negative offset plus 49. For example "d" becomes 19 and "be"
        // becomes 18.
        semitonesBelowReference.put("B1", -15 + 49);
        semitonesBelowReference.put("C", -16 + 49);
        semitonesBelowReference.put("D", -18 + 49);
        semitonesBelowReference.put("F", -21 + 49);
        semitonesBelowReference.put("G", -23 + 49);
        semitonesBelowReference.put("A", -25 + 49);
        semitonesBelowReference.put("c", -28 + 49);
        semitonesBelowReference.put("d", -30 + 49);
        semitonesBelowReference.put("bB", -26 + 49);
        semitonesBelowReference.put("bE", -19 + 49);
        semitonesBelowReference.put("B", -27 + 49);
        semitonesBelowReference.put("E", -20 + 49);
        semitonesBelowReference.put("be", -31 + 49);
    }

    /**
     * Returns the target frequency for a note, rounded to two decimals. 1.0594631 is 2^(1/12) to
     * seven places, so each exponent step divides by one equal-tempered semitone. With pinlv = 440,
     * "C" maps to 33, and 440 / 1.0594631^33 ≈ 65.41. An unknown note or any exception gives 0.
     */
    private double customTuner(String yin, int pinlv) {
        try {
            if(semitonesBelowReference.containsKey(yin)){
                double result = pinlv / Math.pow(1.0594631, semitonesBelowReference.get(yin));
                // Rounds by formatting and parsing back, e.g. 65.4064 becomes "65.41" and then
                // 65.41. This is why df must use a dot as the decimal point.
                return Double.parseDouble(df.format(result));
            }else {
                // An unknown note only raises a toast, then falls through to return 0, which then
                // sits in that tuning's list as the string's target.
                ToastUtils.showShort(yin+"琴弦无效");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds all five tunings at 440 Hz and the two text lists for the tuning dialog. Both text
     * lists are in the order 0 to 4 that yinPosition uses.
     */
    private void getPinLvData() {
        getZhengGong(440);//生成频率数据(正宫调)
        getRuiBin(440);//生成频率数据(锐宾调)
        getManJiao(440);//生成频率数据(慢角调)
        getManGong(440);//生成频率数据(慢宫调)
        getQingShang(440);//生成频率数据(清商调)

        // Each entry is a dialog row. The rows are all different, which the scroll loop in
        // showYinDiaoDialog relies on to find exactly one match.
        list_pinlv_yin.clear();
        list_pinlv_yin.add("F调（正调）正宫调-C、D、F、G、A、c、d，唱作5、6、1、2、3、5、6");
        list_pinlv_yin.add("bB调（紧五弦）蕤宾调-C、D、F、G、bB、c、d，唱作2、3、5、6、1、2、3");
        list_pinlv_yin.add("C调（慢三弦）慢角调-C、D、E、G、A、c、d，唱作1、2、3、5、6、1、2");
        list_pinlv_yin.add("G调（慢一、三、六弦）慢宫调-B1、D、E、G、A、B、d，唱作3、5、6、1、2、3、5");
        list_pinlv_yin.add("bE调（紧二、五、七弦）清商调-C、bE、F、G、bB、c、be，唱作6、1、2、3、5、6、1");

        list_tv_xian_1.clear();
        list_tv_xian_1.add("F调(正调)");
        list_tv_xian_1.add("bB调(紧五弦)");
        list_tv_xian_1.add("C调(慢三弦)");
        list_tv_xian_1.add("G调(慢一、三、六弦)");
        list_tv_xian_1.add("bE调(紧二、五、七弦)");
    }

    /**
     * Copies tuning i into list_pinlv; any i outside 0 to 4 falls back to tuning 0. It then
     * derives list_pinlv_cha and refreshes the highlight and labels.
     */
    private void getListCha(int i) {
        list_pinlv.clear();
        if(i==0){
            list_pinlv.addAll(list_pinlv_zhenggong);
        }else if(i==1){
            list_pinlv.addAll(list_pinlv_ruibin);
        }else if(i==2){
            list_pinlv.addAll(list_pinlv_manjiao);
        }else if(i==3){
            list_pinlv.addAll(list_pinlv_mangong);
        }else if(i==4){
            list_pinlv.addAll(list_pinlv_qingshang);
        }else {
            list_pinlv.addAll(list_pinlv_zhenggong);
        }

        list_pinlv_cha.clear();
        // Requires the chosen tuning list to be non-empty, or get(0) throws. onCreate ensures this
        // by calling getPinLvData first.
        double value = list_pinlv.get(0);
        for(int i1 = 1; i1< list_pinlv.size(); i1++){
            double value2 = list_pinlv.get(i1);
            // This equals the average of the two neighbours. At 440 Hz, C 65.41 and D 73.42 give
            // 69.415, and D 73.42 and F 87.31 give 80.365.
            list_pinlv_cha.add(value2-(value2-value)/2);//频率差值
            value=value2;
        }
        // Re-applies the current string so its target follows the new tuning. While current_xian
        // is 0 this does nothing.
        updateXianM(current_xian);
        updateText();
    }

    /**
     * Adds the seven notes in string order, each at reference pinlv. The other four get methods do
     * the same with their own note names. At 440 this gives 65.41, 73.42, 87.31, 98.0, 110.0,
     * 130.81 and 146.83.
     */
    private void getZhengGong(int pinlv) {
        list_pinlv_zhenggong.clear();
        list_pinlv_zhenggong.add(customTuner("C", pinlv));
        list_pinlv_zhenggong.add(customTuner("D", pinlv));
        list_pinlv_zhenggong.add(customTuner("F", pinlv));
        list_pinlv_zhenggong.add(customTuner("G", pinlv));
        list_pinlv_zhenggong.add(customTuner("A", pinlv));
        list_pinlv_zhenggong.add(customTuner("c", pinlv));
        list_pinlv_zhenggong.add(customTuner("d", pinlv));
    }

    private void getRuiBin(int pinlv) {
        list_pinlv_ruibin.clear();
        list_pinlv_ruibin.add(customTuner("C", pinlv));
        list_pinlv_ruibin.add(customTuner("D", pinlv));
        list_pinlv_ruibin.add(customTuner("F", pinlv));
        list_pinlv_ruibin.add(customTuner("G", pinlv));
        list_pinlv_ruibin.add(customTuner("bB", pinlv));
        list_pinlv_ruibin.add(customTuner("c", pinlv));
        list_pinlv_ruibin.add(customTuner("d", pinlv));
    }

    private void getManJiao(int pinlv) {
        list_pinlv_manjiao.clear();
        list_pinlv_manjiao.add(customTuner("C", pinlv));
        list_pinlv_manjiao.add(customTuner("D", pinlv));
        list_pinlv_manjiao.add(customTuner("E", pinlv));
        list_pinlv_manjiao.add(customTuner("G", pinlv));
        list_pinlv_manjiao.add(customTuner("A", pinlv));
        list_pinlv_manjiao.add(customTuner("c", pinlv));
        list_pinlv_manjiao.add(customTuner("d", pinlv));
    }

    private void getManGong(int pinlv) {
        list_pinlv_mangong.clear();
        // "B1" has exponent 34, one semitone below "C". At 440 Hz it gives about 61.74.
        list_pinlv_mangong.add(customTuner("B1", pinlv));
        list_pinlv_mangong.add(customTuner("D", pinlv));
        list_pinlv_mangong.add(customTuner("E", pinlv));
        list_pinlv_mangong.add(customTuner("G", pinlv));
        list_pinlv_mangong.add(customTuner("A", pinlv));
        list_pinlv_mangong.add(customTuner("B", pinlv));
        list_pinlv_mangong.add(customTuner("d", pinlv));
    }

    private void getQingShang(int pinlv) {
        list_pinlv_qingshang.clear();
        list_pinlv_qingshang.add(customTuner("C", pinlv));
        list_pinlv_qingshang.add(customTuner("bE", pinlv));
        list_pinlv_qingshang.add(customTuner("F", pinlv));
        list_pinlv_qingshang.add(customTuner("G", pinlv));
        list_pinlv_qingshang.add(customTuner("bB", pinlv));
        list_pinlv_qingshang.add(customTuner("c", pinlv));
        list_pinlv_qingshang.add(customTuner("be", pinlv));
    }


    /**
     * Turns a null or empty value into "" before showing it in tv_yinzhun.
     */
    private void updateYinZhunM(String s) {
        if(TextUtils.isEmpty(s)){
            s="";
        }
        tv_yinzhun.setText(s);
    }

    /**
     * zhongjian goes to the large text, fuhao to tv_jinhao_text and qiudu to the small text.
     */
    private void updateZhongJianM(String fuhao,String qiudu,String zhongjian) {
        if(TextUtils.isEmpty(fuhao)){
            fuhao="";
        }
        if(TextUtils.isEmpty(qiudu)){
            qiudu="";
        }
        if(TextUtils.isEmpty(zhongjian)){
            zhongjian="";
        }
        tv_big_text.setText(zhongjian);
        tv_jinhao_text.setText(fuhao);
        tv_small_text.setText(qiudu);
    }

    /**
     * Makes the top spacer exactly as tall as the status bar, which onCreate made transparent, so
     * the content starts below it.
     */
    private void setStatusBarHeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)main_view_top.getLayoutParams();
        layoutParams.height= StatusNavBarUtil.getStatusBarHeight(this);
        main_view_top.setLayoutParams(layoutParams);
    }

    /**
     * 0 only before the first onResume. It lets onResume skip starting recording right after
     * onCreate has already requested the permission.
     */
    int isFirst=0;//首次进入时由onCreate请求权限并开始录音
    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes restart recording when the permission is held. startRecording adds no
        // second fragment if one with the tag already exists.
        if(isFirst==0){
            isFirst=1;
        }else {
            //判断权限
            if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                startRecording();
            }
        }
    }

    /**
     * The listener is re-set on every update.
     */
    @Override
    public void onProgressUpdate(PitchDifference pitchDifference) {
        // Looks the views up again and hands each the PitchDifference, then invalidates them so
        // they redraw with the new value.
        tunerView = findViewById(R.id.pitch);
        keyView = findViewById(R.id.keyview);
        tunerView.setUpdateDataListener(updateDataListener);
        keyView.setUpdateDataListener(updateDataListener);
        tunerView.setPitchDifference(pitchDifference);
        tunerView.invalidate();
        keyView.setPitchDifference(pitchDifference);
        keyView.invalidate();
    }

    /**
     * Adds a headless ListenerFragment under TAG_LISTENER_FRAGMENT unless one is already
     * registered, so repeated calls do not start a second listener.
     */
    private void startRecording() {
        FragmentManager fm = getSupportFragmentManager();
        ListenerFragment fragment = (ListenerFragment) fm.findFragmentByTag(TAG_LISTENER_FRAGMENT);

        if (fragment == null) {
            fragment = new ListenerFragment();
            fm.beginTransaction().add(fragment, TAG_LISTENER_FRAGMENT).commit();
            // The pitch listener is attached only when the fragment is newly created. A fragment
            // found by tag keeps whatever listener it already has.
            fragment.setGetPitchListener(new ListenerFragment.GetPitchListener() {
                @Override
                public void getPitch(float pitch) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pitches are handled inside runOnUiThread so the text and view
                            // updates happen on the main thread. Each pitch is rounded to two
                            // decimals through df before it is shown, drawn and matched.
                            current_yin=Double.parseDouble(df.format(pitch));
                            tv_dangqian_yin.setText("" + current_yin);
                            tunerView.setDangQianYin(current_yin);
                            updateDataForPitch();
                        }
                    });
                }
            });
        }
    }

    /**
     * In auto mode, picks the first string whose upper midpoint is above the current pitch. A
     * pitch above every midpoint goes to string 7.
     */
    private void updateDataForPitch() {
        if(!isZiDong)return;
        for(int i=0;i<list_pinlv_cha.size();i++){
            if(current_yin<list_pinlv_cha.get(i)){
                // i is the 0-based midpoint index, and ++i turns it into the 1-based string
                // number. At 440 Hz, a pitch of 75 fails 75 < 69.415, passes 75 < 80.365 at i = 1,
                // and selects string 2.
                updateXianM(++i);
                return;
            }
        }
        // Also reached when list_pinlv_cha is empty, which selects string 7.
        updateXianM(7);
    }


    /**
     * Restores the two settings switches from PREFS_FILE. Each listener writes the new setting and
     * the switch position on every change.
     */
    private void sbListener() {
        // Get reference to the switch button
        SwitchButton Ref_Pitch_Button = findViewById(R.id.switch_button1);

        // Get saved state of the switch button
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to false, which is the 440 Hz side when nothing has been saved.
        swiBtn_state = sharedPreferences.getBoolean(SWITCH_BUTTON_STATE, false);
        Ref_Pitch_Button.setChecked(swiBtn_state);

        // As with sb_zidong, the two toggles end where they started, and the change listener is
        // attached afterwards.
        Ref_Pitch_Button.toggle();
        Ref_Pitch_Button.toggle(true);//switch with animation
        Ref_Pitch_Button.setShadowEffect(false);//disable shadow effect
        Ref_Pitch_Button.setEnabled(true);//enable button
        Ref_Pitch_Button.setEnableEffect(true);//enable the switch animation

        // Toggle the reference pitch between 440 and 442 when switch button is toggled
        Ref_Pitch_Button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

                // Checked stores 442 and unchecked stores 440, each with the matching switch
                // position, through two separate apply() calls.
                if (Ref_Pitch_Button.isChecked()) {
                    SharedPreferences.Editor editor_Ref_Pitch = sharedPreferences.edit();
                    editor_Ref_Pitch.putInt(REFERENCE_PITCH, 442);
                    editor_Ref_Pitch.apply();

                    SharedPreferences.Editor  editor_swiBtn_state = sharedPreferences.edit();
                    editor_swiBtn_state.putBoolean(SWITCH_BUTTON_STATE, true);
                    editor_swiBtn_state.apply();

                } else {
                    SharedPreferences.Editor editor_Ref_Pitch = sharedPreferences.edit();
                    editor_Ref_Pitch.putInt(REFERENCE_PITCH, 440);
                    editor_Ref_Pitch.apply();

                    SharedPreferences.Editor editor_swiBtn_state = sharedPreferences.edit();
                    editor_swiBtn_state.putBoolean(SWITCH_BUTTON_STATE, false);
                    editor_swiBtn_state.apply();

                }

                // Reloads the static referencePitch from the value just applied, so the toast
                // shows the new number. The per-string lists here still come from the dialog value
                // passed to customTuner.
                setReferencePitch();
                Toast.makeText(ButtonActivity.this, "标准音频率成功设置为：" + String.valueOf(referencePitch), Toast.LENGTH_LONG).show();
            }
        });

        // Get reference to the switch button
        final SwitchButton SciOrSol_Button = findViewById(R.id.switch_button2);

        // Get saved state of the switch button
        // This reads through the sharedPreferences fetched earlier in this method, which is the
        // same file.
        swiBtn_state2 = sharedPreferences.getBoolean(SWITCH_BUTTON_STATE2, false);
        SciOrSol_Button.setChecked(swiBtn_state2);

        SciOrSol_Button.toggle();
        SciOrSol_Button.toggle(true);//switch with animation
        SciOrSol_Button.setShadowEffect(false);//disable shadow effect
        SciOrSol_Button.setEnabled(true);//enable button
        SciOrSol_Button.setEnableEffect(true);//enable the switch animation

        // Toggle the notation type between standard and scientific when switch button is toggled
        SciOrSol_Button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

                // The mapping is inverted: checked stores USE_SCIENTIFIC_NOTATION as false and
                // unchecked stores true.
                if (SciOrSol_Button.isChecked()) {
                    SharedPreferences.Editor editor_Sci_Or_Sol = sharedPreferences.edit();
                    editor_Sci_Or_Sol.putBoolean(USE_SCIENTIFIC_NOTATION, false);
                    editor_Sci_Or_Sol.apply();

                    SharedPreferences.Editor editor_swiBtn_state2 = sharedPreferences.edit();
                    editor_swiBtn_state2.putBoolean(SWITCH_BUTTON_STATE2, true);
                    editor_swiBtn_state2.apply();

                } else {
                    SharedPreferences.Editor editor_Sci_Or_Sol = sharedPreferences.edit();
                    editor_Sci_Or_Sol.putBoolean(USE_SCIENTIFIC_NOTATION, true);
                    editor_Sci_Or_Sol.apply();

                    SharedPreferences.Editor editor_swiBtn_state2 = sharedPreferences.edit();
                    editor_swiBtn_state2.putBoolean(SWITCH_BUTTON_STATE2, false);
                    editor_swiBtn_state2.apply();
                }
                Toast.makeText(ButtonActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Loads the static referencePitch, defaulting to 440 when REFERENCE_PITCH has never been
     * written.
     */
    private void setReferencePitch() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        referencePitch = sharedPreferences.getInt(REFERENCE_PITCH, 440);

    }

    /**
     * Loads the static tuningPosition for getCurrentTuning, defaulting to 0. It is separate from
     * the instance yinPosition that the tuning dialog changes.
     */
    private void setTuning() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        tuningPosition = sharedPreferences.getInt(CURRENT_TUNING, 0);

    }


    //选音调的dialog
    private void showYinDiaoDialog() {
        // Shows a bottom list of the five tunings. A tap only records a pending choice, and
        // confirm applies it.
        try {
            if (yinDiaoDialog == null){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_select_yindiao,null);
                builder.setView(inflate);
                yinDiaoDialog=builder.create();
                yinDiaoDialog.show();
                setDialogStyle(yinDiaoDialog,0,0);
                View tv_quxiao = yinDiaoDialog.findViewById(R.id.tv_quxiao);
                View tv_queren = yinDiaoDialog.findViewById(R.id.tv_queren);
                RecyclerView rv1 = yinDiaoDialog.findViewById(R.id.rv1);
                tv_quxiao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        yinDiaoDialog.dismiss();
                    }
                });
                tv_queren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            yinDiaoDialog.dismiss();
                            // A negative value means no row was tapped since the dialog last
                            // opened, so confirm keeps the current tuning and just rebuilds it.
                            if(linshiYinPosition>=0){
                                yinPosition=linshiYinPosition;
                            }
                            getListCha(yinPosition);//当前音调  生成频率差值
                            // yinPosition is always 0 to 4 here, matching the five labels in
                            // list_tv_xian_1.
                            tv_xian_1.setText(list_tv_xian_1.get(yinPosition));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Created once with the current tuning's row. Later openings refresh that mark
                // through updateCurrenData instead of building a new adapter.
                selectYinDiaoAdapter = new SelectYinDiaoAdapter(this,list_pinlv_yin,list_pinlv_yin.get(yinPosition));
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rv1.setLayoutManager(mLinearLayoutManager);
                rv1.setAdapter(selectYinDiaoAdapter);
                selectYinDiaoAdapter.setClickListener(new SelectYinDiaoAdapter.ClickListener() {
                    @Override
                    public void click(String name, int position) {
                        linshiYinPosition=position;
                    }
                });
                //滚动到当前音调
                for (int i=0;i<list_pinlv_yin.size();i++){
                    // Only one row matches, since all five rows differ. The scroll is posted 20 ms
                    // later so the RecyclerView has been laid out first.
                    if(TextUtils.equals(list_pinlv_yin.get(i),list_pinlv_yin.get(yinPosition))){
                        int finalI = i;
                        rv1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rv1.scrollToPosition(finalI);
                            }
                        },20);
                    }
                }
                // Clears the pending choice whenever the dialog closes, so a cancelled pick is not
                // applied at the next confirm.
                yinDiaoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        linshiYinPosition=-1;
                    }
                });
            }
            // Marks the current tuning on every opening, since yinPosition may have changed since
            // the adapter was built.
            selectYinDiaoAdapter.updateCurrenData(list_pinlv_yin.get(yinPosition));
            yinDiaoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //控制AlertDialog底部
    public static void setDialogStyle(AlertDialog dialog,int juli,int chuizhijueduiHeigth) {
        // Puts the dialog at the bottom of the screen with no window background. A positive juli
        // narrows it by juli dp on each side, and a non-zero chuizhijueduiHeigth sets its height
        // in dp. With (0, 0) it is full width at its own height.
        try {
            Window dialogWindow = dialog.getWindow();
            // 设置背景透明
            dialogWindow.setBackgroundDrawable(null);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM; //底部
            WindowManager wm = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);//获取当前的窗口管理器  flag 为对应的常量 名称

            // 获取屏幕宽、高用
            Display display = wm.getDefaultDisplay();

            // With juli 10, a 1080 px wide screen at 3x density gives 1080 - 60 = 1020 px.
            if(juli>0){
                lp.width = display.getWidth()- SizeUtils.dp2px(juli*2);
            }else {
                lp.width = display.getWidth(); // 宽度占屏幕宽度;
            }
            if(chuizhijueduiHeigth!=0){
                lp.height = SizeUtils.dp2px(chuizhijueduiHeigth);
            }
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the reference to the frequency dialog when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pinlvDialog!=null){
            pinlvDialog=null;
        }
    }
}
