/*
 * Shows and edits the record format, record quality and loop-playback settings kept in the
 * "audio__pen" preferences file. onCreate fills the controls from storage through showStored. It
 * then puts one shared click listener on every radio button and on the checkbox. That listener
 * either writes all three values back and raises the need-fresh-config flag, or, when the starting
 * intent passed setting_changeable false, redraws the stored values and shows a toast.
 */
package com.cytemex.audiopen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.StatusBarUtils;
import com.cytemex.audiopen.utils.Utils;

/**
 * Record format, record quality and loop playback. Each radio button's tag is the value stored for
 * it. While a recording is open (setting_changeable false) every change is undone with a message.
 */
public class SettingsActivity extends AppCompatActivity {
    private SPUtil spUtil;
    private RadioGroup formatGroup;
    private RadioGroup qualityGroup;
    private CheckBox cyclePlayCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.topColor);
        ((TextView) findViewById(R.id.title)).setText("设置");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The tests open the same file name, so the values written here are the ones they read
        // back.
        spUtil = new SPUtil(this, "audio__pen");
        formatGroup = findViewById(R.id.format_group);
        qualityGroup = findViewById(R.id.quality_group);
        cyclePlayCb = findViewById(R.id.cycle_play);
        showStored();

        // Read once at creation and defaulting to true, so opening the screen with no extra allows
        // changes.
        final boolean changeable = getIntent().getBooleanExtra("setting_changeable", true);
        View.OnClickListener onChange = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!changeable) {
                    showStored();
                    Utils.popShortShow(SettingsActivity.this, "正在录音，请先保存或删除录音再修改设置");
                    return;
                }
                // All three values are written on every click, not only the one that changed, so
                // storage matches the controls as a whole.
                spUtil.setRecordTypeCount(checkedValue(formatGroup));
                spUtil.setRecordQualityCount(checkedValue(qualityGroup));
                spUtil.setCyclePlay(cyclePlayCb.isChecked());
                // Raised on every accepted change; nothing in this screen clears it.
                spUtil.setNeedFreshConfig(true);
            }
        };
        // Listeners go on each child button rather than on the group, so a click on the button
        // that is already checked still runs the handler.
        for (RadioGroup group : new RadioGroup[]{formatGroup, qualityGroup}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setOnClickListener(onChange);
            }
        }
        cyclePlayCb.setOnClickListener(onChange);
    }

    private void showStored() {
        // A stored 1 is looked up as the tag "1", and the button carrying that tag is checked.
        formatGroup.check(formatGroup.findViewWithTag(String.valueOf(spUtil.getRecordTypeCount())).getId());
        qualityGroup.check(qualityGroup.findViewWithTag(String.valueOf(spUtil.getRecordQualityCount())).getId());
        cyclePlayCb.setChecked(spUtil.isCyclePlay());
    }

    private static int checkedValue(RadioGroup group) {
        // The reverse of showStored: a checked button tagged "2" gives 2.
        return Integer.parseInt((String) group.findViewById(group.getCheckedRadioButtonId()).getTag());
    }
}
