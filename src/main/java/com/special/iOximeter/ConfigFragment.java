/*
 * Settings screen for SpO2 and pulse-rate alarm limits, each a low/high pair shown as labels,
 * range sliders and on/off toggles. onCreateView finds the RangeSeekBars and labels, then each
 * onStart finds the SeekBarPressure bars and toggles and loads the limits. Loading starts from the
 * in-memory defaults and replaces each bound that is stored in SharedPreferences. A checked toggle
 * means its bound is saved under its key, and an unchecked one means the key is removed. Dragging
 * a slider changes the shared i_* fields and unchecks both toggles of that pair, which deletes
 * both saved bounds until the user checks them again.
 */
package com.special.iOximeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaygoo.widget.RangeSeekBar;
import com.special.ResideMenu.ResideMenu;

/**
 * Fragment that owns the alarm-limit settings; its host must be a MenuActivity.
 */
public class ConfigFragment extends Fragment {

    private Context mContext;
    private View parentView;
    private Button Backbutton;
    private SeekBarPressure spo2_seekBarPressures,pr_seekBarPressures;
    /**
     * Set true while a SeekBarPressure drag is in progress and false when it ends.
     */
    private boolean isScreen;

    private TextView  tv_spo2_high,tv_spo2_low,tv_pr_high,tv_pr_low;
    /**
     * Current bounds shared by the sliders, labels and toggle listener; the defaults 100/85 apply
     * to any bound with no saved preference.
     */
    private int i_spo2_high = 100,i_spo2_low = 85,i_pr_high = 100,i_pr_low = 85;
    private ToggleButton tb_spo2_high,tb_spo2_low,tb_pr_high,tb_pr_low;
    private RangeSeekBar seekbartg2,seekbartg3;

    private ListView mListView;
    private ResideMenu resideMenu;
    User_Share user_Share=new User_Share();
    /**
     * The editor is created in fun_init_data and used by onCheckListen, so toggles must not change
     * before fun_init_data runs.
     */
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Callback for the SeekBarPressure bars, dispatched by view id to the SpO2 or pulse-rate pair.
     */
    SeekBarPressure.OnSeekBarChangeListener seekBarPressure = new SeekBarPressure.OnSeekBarChangeListener() {
        @Override
        public void onProgressBefore() {
            isScreen = true;
        }

        @Override
        public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
            switch (seekBar.getId()) {
                case R.id.seekBar_tg2: {

                    i_spo2_high = (int) progressHigh;
                    i_spo2_low = (int) progressLow;
                    // Only a positive value updates the label and unchecks the toggle, so a bound
                    // reported as 0 leaves both as they are; the field above is still set.
                    if (progressLow > 0) {
                        tv_spo2_low.setText(String.valueOf((int) progressLow));
                        tb_spo2_low.setChecked(false);
                    }
                    if (progressHigh > 0) {
                        tv_spo2_high.setText(String.valueOf((int) progressHigh));
                        tb_spo2_high.setChecked(false);
                    }
                }
                break;
                case R.id.seekBar_tg3: {

                    i_pr_high = (int) progressHigh;
                    i_pr_low = (int) progressLow;
                    if (progressLow > 0) {
                        tv_pr_low.setText(String.valueOf((int) progressLow));
                        tb_pr_low.setChecked(false);

                    }
                    if (progressHigh > 0) {
                        tv_pr_high.setText(String.valueOf((int) progressHigh));
                        tb_pr_high.setChecked(false);
                    }
                }
                break;
            }
        }

        @Override
        public void onProgressAfter() {
            isScreen = false;
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.settings, container, false);
        setUpViews();
        return parentView;
    }

    private void setUpViews() {
        // The cast throws if the fragment is hosted by any other activity; the title bar is
        // reused, with the right button hidden and the left one shown as a back icon.
        MenuActivity parentActivity = (MenuActivity) getActivity();
        resideMenu = parentActivity.getResideMenu();
        parentActivity.SetTitle(getString(R.string.config_text_title));
        parentActivity.findViewById(R.id.title_bar_right_menu).setVisibility(View.INVISIBLE);
        Backbutton=(Button)parentActivity.findViewById(R.id.title_bar_left_menu);
        Backbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_icon_back));
        seekbartg2=(RangeSeekBar)parentView.findViewById(R.id.seekbartg2);
        seekbartg3=(RangeSeekBar)parentView.findViewById(R.id.seekbartg3);
        tv_spo2_high=(TextView)parentView.findViewById(R.id.spo2_high_value);
        tv_spo2_low=(TextView)parentView.findViewById(R.id.spo2_low_value);
        tv_pr_high=(TextView)parentView.findViewById(R.id.pr_high_value);
        tv_pr_low=(TextView)parentView.findViewById(R.id.pr_low_value);
    }

    @Override
    public void onStart() {
        // fun_init_view must run before fun_init_data because loading the data sets the bars and
        // toggles that it finds and wires.
        mContext = getActivity();
        fun_init_view();
        fun_init_data();
        super.onStart();
    }

    public void fun_init_data() {
        // Defaults first, so any bound with no saved key still shows 100/85 or the last in-memory
        // value.
        spo2_seekBarPressures.setProgressHigh(i_spo2_high);
        spo2_seekBarPressures.setProgressLow(i_spo2_low);
        pr_seekBarPressures.setProgressHigh(i_pr_high);
        pr_seekBarPressures.setProgressLow(i_pr_low);
        tv_spo2_high.setText(""+i_spo2_high);
        tv_spo2_low.setText(""+i_spo2_low);
        tv_pr_high.setText(""+i_pr_high);
        tv_pr_low.setText(""+i_pr_low);
        // The editor is taken before any setChecked(true) below, because checking a toggle fires
        // onCheckListen, which writes through this editor.
        mySharedPreferences= mContext.getSharedPreferences(user_Share.MY_PREFS, Context.MODE_PRIVATE);
        editor= mySharedPreferences.edit();
        // A stored bound is shown, copied into the field and marks its toggle on; the listener
        // then writes the same value back. Example: a stored SpO2 high of 95 gives a label of 95,
        // i_spo2_high = 95 and a checked toggle.
        if (mySharedPreferences.contains(user_Share.STR_SPO2_HIGH)){
            tv_spo2_high.setText(""+mySharedPreferences.getInt(user_Share.STR_SPO2_HIGH,100));
            i_spo2_high=mySharedPreferences.getInt(user_Share.STR_SPO2_HIGH, 100);
            spo2_seekBarPressures.setProgressHigh(i_spo2_high);
            tb_spo2_high.setChecked(true);
        }
        if (mySharedPreferences.contains(user_Share.STR_SPO2_LOW)) {
            tv_spo2_low.setText("" + mySharedPreferences.getInt(user_Share.STR_SPO2_LOW, 85));
            i_spo2_low= mySharedPreferences.getInt(user_Share.STR_SPO2_LOW, 85);
            spo2_seekBarPressures.setProgressLow(i_spo2_low);
            tb_spo2_low.setChecked(true);
        }
        // Applied after both SpO2 bounds are resolved so the range slider gets the final low/high
        // pair, such as (85, 95) from the example above.
        seekbartg2.setValue(i_spo2_low, i_spo2_high);
        if(mySharedPreferences.contains(user_Share.STR_PR_HIGH)){
            tv_pr_high.setText(""+mySharedPreferences.getInt(user_Share.STR_PR_HIGH,100));
            i_pr_high= mySharedPreferences.getInt(user_Share.STR_PR_HIGH, 100);
            pr_seekBarPressures.setProgressHigh(i_pr_high);
            tb_pr_high.setChecked(true);
        }
        if (mySharedPreferences.contains(user_Share.STR_PR_LOW)){
            tv_pr_low.setText(""+mySharedPreferences.getInt(user_Share.STR_PR_LOW,85));
            i_pr_low= mySharedPreferences.getInt(user_Share.STR_PR_LOW, 85);
            pr_seekBarPressures.setProgressLow(i_pr_low);
            tb_pr_low.setChecked(true);
        }
        seekbartg3.setValue(i_pr_low, i_pr_high);
    }

    public void fun_init_view() {
        spo2_seekBarPressures = (SeekBarPressure) parentView.findViewById(R.id.seekBar_tg2);
        pr_seekBarPressures = (SeekBarPressure) parentView.findViewById(R.id.seekBar_tg3);
        // The list is cleared first so repeated onStart calls do not add the same views again.
        // Registering the sliders as ignored keeps their horizontal drags from opening the side
        // menu.
        resideMenu.clearIgnoredViewList();
        resideMenu.addIgnoredView(spo2_seekBarPressures);
        resideMenu.addIgnoredView(pr_seekBarPressures);
        resideMenu.addIgnoredView(seekbartg2);
        resideMenu.addIgnoredView(seekbartg3);
        tb_spo2_high=(ToggleButton)parentView.findViewById(R.id.tb_spo2_high);
        tb_spo2_low=(ToggleButton)parentView.findViewById(R.id.tb_spo2_low);
        tb_pr_high=(ToggleButton)parentView.findViewById(R.id.tb_pr_high);
        tb_pr_low=(ToggleButton)parentView.findViewById(R.id.tb_pr_low);
        // All four toggles share one listener, which tells them apart by view id.
        tb_spo2_high.setOnCheckedChangeListener(onCheckListen);
        tb_spo2_low.setOnCheckedChangeListener(onCheckListen);
        tb_pr_high.setOnCheckedChangeListener(onCheckListen);
        tb_pr_low.setOnCheckedChangeListener(onCheckListen);
        // Range changes are truncated to ints and shown at once. Only a drag by the user unchecks
        // the toggles, so a stored limit is dropped as soon as the user moves the slider.
        seekbartg2.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                i_spo2_high = (int) max;
                i_spo2_low = (int) min;
                tv_spo2_high.setText(String.valueOf(i_spo2_high));
                tv_spo2_low.setText(String.valueOf(i_spo2_low));
               if(isFromUser){
                   tb_spo2_low.setChecked(false);
                   tb_spo2_high.setChecked(false);
               }
            }
        });
        seekbartg3.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                i_pr_high = (int) max;
                i_pr_low = (int) min;
                tv_pr_high.setText(String.valueOf(i_pr_high));
                tv_pr_low.setText(String.valueOf(i_pr_low));
                if(isFromUser){
                    tb_pr_low.setChecked(false);
                    tb_pr_high.setChecked(false);
                }
            }
        });
    }
    /**
     * Keeps preferences in step with the toggles: the background switches between the on and off
     * drawables, checked stores the current in-memory bound and unchecked removes its key.
     * Example: after dragging the pulse-rate low to 70, checking its toggle saves 70.
     */
    CompoundButton.OnCheckedChangeListener onCheckListen =new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            parentView.findViewById(buttonView.getId()).setBackgroundResource(isChecked?R.drawable.setting_switch_bk_on:R.drawable.setting_switch_bk_off);
            switch (buttonView.getId()) {
                case R.id.tb_spo2_high: {
                   if(isChecked){
                       // This saves the field's value at the moment of checking, not the label
                       // text; the two agree only because every slider callback updates both.
                       editor.putInt(user_Share.STR_SPO2_HIGH,i_spo2_high);
                       if(editor.commit()){

                       }

                   }else{
                       editor.remove(user_Share.STR_SPO2_HIGH);
                       if(editor.commit()){

                       }

                   }
                }
                break;
                case R.id.tb_spo2_low: {
                    if(isChecked){
                        editor.putInt(user_Share.STR_SPO2_LOW,i_spo2_low);
                        if(editor.commit()){

                        }

                    }else{
                        editor.remove(user_Share.STR_SPO2_LOW);
                        if(editor.commit()){

                        }

                    }
                }
                break;
                case R.id.tb_pr_high: {
                    if(isChecked){
                        editor.putInt(user_Share.STR_PR_HIGH,i_pr_high);
                        if(editor.commit()){

                        }

                    }else{
                        editor.remove(user_Share.STR_PR_HIGH);
                        if(editor.commit()){

                        }

                    }
                }
                break;
                case R.id.tb_pr_low: {
                    if(isChecked){
                        editor.putInt(user_Share.STR_PR_LOW,i_pr_low);
                        if(editor.commit()){

                        }

                    }else{
                        editor.remove(user_Share.STR_PR_LOW);
                        if(editor.commit()){

                        }

                    }
                }
                break;
            }
        }
    };


    /**
     * Nothing extra is released here; preferences are already committed on every toggle change.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
