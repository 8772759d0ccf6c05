/*
 * Opens SettingsActivity with the "setting_changeable" extra set true or false, clicks its format,
 * sample-rate and cycle-play controls, and checks both the widgets and what SPUtil stores under
 * "audio__pen". With true, each click is stored at once and asks for a fresh recorder config; with
 * false, every click is refused with a toast and nothing changes.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;

import com.cytemex.audiopen.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SPUtil spUtil = new SPUtil(app, "audio__pen");
    private SettingsActivity settings;

    /**
     * Each call starts a new activity, so opening again shows what was stored instead of what the
     * last screen held.
     */
    private void open(boolean changeable) {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("setting_changeable", changeable);
        settings = LauncherTest.start(SettingsActivity.class, intent).get();
    }

    private boolean checked(int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    @Test
    public void storesEachChoiceAndAsksForAFreshRecorderConfig() {
        open(true);
        assertTrue(checked(R.id.rb_mp3));
        assertTrue(checked(R.id.rb_48000));
        assertFalse(checked(R.id.cycle_play));

        settings.findViewById(R.id.rb_wav).performClick();
        // mp3 is stored as 0 and wav as 1; choosing a new format also sets needFreshConfig for
        // MainActivity.
        assertEquals(1, spUtil.getRecordTypeCount());
        assertTrue(spUtil.needFreshConfig());
        settings.findViewById(R.id.rb_24000).performClick();
        settings.findViewById(R.id.cycle_play).performClick();
        // 48000 is stored as quality 0 and 24000 as 1.
        assertEquals(1, spUtil.getRecordQualityCount());
        assertTrue(spUtil.isCyclePlay());

        open(true);
        assertTrue(checked(R.id.rb_wav));
        assertTrue(checked(R.id.rb_24000));
        assertTrue(checked(R.id.cycle_play));
    }

    @Test
    public void refusesEveryChangeWhileARecordingIsOpen() {
        open(false);
        settings.findViewById(R.id.rb_wav).performClick();
        settings.findViewById(R.id.rb_8000).performClick();
        settings.findViewById(R.id.cycle_play).performClick();
        // Only the latest toast can be checked, but the asserts below show that all three clicks
        // were refused.
        assertEquals("正在录音，请先保存或删除录音再修改设置", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(R.id.rb_mp3));
        assertTrue(checked(R.id.rb_48000));
        assertFalse(checked(R.id.cycle_play));
        assertEquals(0, spUtil.getRecordTypeCount());
        assertEquals(0, spUtil.getRecordQualityCount());
        assertFalse(spUtil.isCyclePlay());
        // Nothing was stored, so MainActivity is not asked to rebuild its recorder config.
        assertFalse(spUtil.needFreshConfig());
    }
}
