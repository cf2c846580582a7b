/*
 * Settings screen for the metronome's sound choice and its lighting and vibration switches. When
 * the activity is created, it gets the activity-scoped MyViewModel and wires the radio group so
 * that each of seven buttons stores its number in snum and pushes it into the ViewModel. It then
 * calls sbListener, which restores each switch and icon from the "prefs_file" preferences. On a
 * change, sbListener writes the new state back, copies it into the public static Lighting or
 * Vibrate flag, and swaps the icon.
 */
package com.cymevo.duyiguqin.metro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.cymevo.duyiguqin.R;
import com.suke.widget.SwitchButton;

public class ThirdFragment extends BaseFragment {
    /**
     * Static, so the last chosen number outlives this fragment instance within the process and
     * seeds the next SoundNum; it starts at 1.
     */
    private static int snum = 1;
    private MyViewModel myViewModel;
    /**
     * Set only inside the lighting switch listener below, from the value just saved to
     * preferences.
     */
    public static boolean Lighting;
    ImageView Lighting_image;
    /**
     * Set only inside the vibration switch listener, mirroring Lighting.
     */
    public static boolean Vibrate;
    ImageView Vibrate_image;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to requireActivity gives every fragment of the same activity one shared
        // MyViewModel; NewInstanceFactory builds it with its no-argument constructor.
        myViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MyViewModel.class);
        // One SoundNum object is reused for every selection: it is mutated and then handed to
        // setValue again, so observers always receive the same reference carrying the new number.
        final SoundNum soundNum = new SoundNum(ThirdFragment.snum);
        sbListener();
        // Views are looked up in the activity's hierarchy, not this fragment's own view, so
        // main_radiogroup must already be attached when onActivityCreated runs.
        RadioGroup rg = getActivity().findViewById(R.id.main_radiogroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences sp = getActivity().getSharedPreferences("prefs_file",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Each case maps a button to its number: for example, checking main_radiobutton3
                // sets snum to 3, mutates soundNum to 3 and emits it through the ViewModel.
                switch(checkedId){
                    case R.id.main_radiobutton1:
                        ThirdFragment.snum = 1;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton2:
                        ThirdFragment.snum = 2;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton3:
                        ThirdFragment.snum = 3;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton4:
                        ThirdFragment.snum = 4;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton5:
                        ThirdFragment.snum = 5;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton6:
                        ThirdFragment.snum = 6;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    case R.id.main_radiobutton7:
                        ThirdFragment.snum = 7;
                        soundNum.setSoundNum(ThirdFragment.snum);
                        myViewModel.setSoundNum(soundNum);
                        break;
                    // Reached for any checked id outside the seven buttons; it only logs.
                    default:
                        Log.d("TAG","怎么监听的????");
                }
            }
        });
    }

    /**
     * Saved lighting state read from preferences at setup, defaulting to false when the key is
     * absent.
     */
    private boolean light_Sbtn_state;
    /**
     * Saved vibration state read the same way.
     */
    private boolean vib_Sbtn_state;

    private void sbListener() {
        // Each icon shows the restored state here, and the listener below updates it with the
        // static flag, which HomeFragment sets from the saved state when the metronome opens.
        final SwitchButton Lighting_Button = getActivity().findViewById(R.id.lighting_sb);
        light_Sbtn_state = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE)
                .getBoolean("Lighting_Sbtn_state", false);
        Lighting_image = getActivity().findViewById(R.id.imageView_Lighting);
        // The icon is chosen from the saved value before any listener exists, so it matches the
        // switch's starting position.
        Lighting_image.setImageDrawable(getResources().getDrawable(light_Sbtn_state ? R.drawable.ic_lighting_y : R.drawable.ic_lighting));
        Lighting_Button.setChecked(light_Sbtn_state);
        // Each toggle flips the checked state, so this pair returns the switch to the restored
        // value. Both run before the listener is attached, so neither writes to preferences.
        Lighting_Button.toggle();     //switch state
        Lighting_Button.toggle(true);
        Lighting_Button.setShadowEffect(false);//disable shadow effect
        Lighting_Button.setEnabled(true);//enable button
        Lighting_Button.setEnableEffect(true);//enable the switch animation
        Lighting_Button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                // The button's own isChecked is read here; it carries the same state as the
                // isChecked argument.
                if (Lighting_Button.isChecked()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("Lighting_Sbtn_state", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("Lighting_Sbtn_state", false);
                    editor.apply();
                }
                // apply updates the in-memory preferences at once, so this read returns the value
                // just written, even though the disk write happens later.
                Lighting = sharedPreferences.getBoolean("Lighting_Sbtn_state", false);

                // The icon is looked up again on each change and set to the highlighted drawable
                // when lighting is on.
                if (Lighting) {
                    Lighting_image = getActivity().findViewById(R.id.imageView_Lighting);
                    Lighting_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_lighting_y));
                } else {
                    Lighting_image = getActivity().findViewById(R.id.imageView_Lighting);
                    Lighting_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_lighting));
                }
            }
        });

        final SwitchButton Vibrate_Button = getActivity().findViewById(R.id.vibrate_sb);
        // Same restore-then-listen sequence as the lighting switch, using the Vibrate_Sbtn_state
        // key.
        vib_Sbtn_state = getActivity().getSharedPreferences("prefs_file", Context.MODE_PRIVATE)
                .getBoolean("Vibrate_Sbtn_state", false);
        Vibrate_image = getActivity().findViewById(R.id.imageView_vibrate);
        Vibrate_image.setImageDrawable(getResources().getDrawable(vib_Sbtn_state ? R.drawable.ic_vibrate_y : R.drawable.ic_vibrate));
        Vibrate_Button.setChecked(vib_Sbtn_state);
        // As with lighting, the two flips cancel out before the listener is attached.
        Vibrate_Button.toggle();     //switch state
        Vibrate_Button.toggle(true);
        Vibrate_Button.setShadowEffect(false);//disable shadow effect
        Vibrate_Button.setEnabled(true);//enable button
        Vibrate_Button.setEnableEffect(true);//enable the switch animation
        Vibrate_Button.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("prefs_file", Context.MODE_PRIVATE);
                if (Vibrate_Button.isChecked()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("Vibrate_Sbtn_state", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("Vibrate_Sbtn_state", false);
                    editor.apply();
                }
                // Read back after apply, so Vibrate reflects the state just stored.
                Vibrate = sharedPreferences.getBoolean("Vibrate_Sbtn_state", false);

                if (Vibrate) {
                    Vibrate_image = getActivity().findViewById(R.id.imageView_vibrate);
                    Vibrate_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_vibrate_y));
                } else {
                    Vibrate_image = getActivity().findViewById(R.id.imageView_vibrate);
                    Vibrate_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_vibrate));
                }
            }
        });
    }

    /**
     * BaseFragment inflates this layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.thirdfrm;
    }

    /**
     * Nothing is set up here; all wiring happens in onActivityCreated instead.
     */
    @Override
    protected void initViews() {
    }

}
