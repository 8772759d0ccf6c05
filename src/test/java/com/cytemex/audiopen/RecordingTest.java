/*
 * Drives the recording screen under Robolectric with a fake microphone. Each test launches
 * MainActivity through LauncherTest, clicks its buttons, and runs the main looper to move the
 * timer. It then checks the status text, the files in Utils.getStorageDir() and the list that
 * SPUtil keeps under "audio__pen". setUp installs Microphone as the ShadowAudioRecord source, and
 * tearDown stops any open recording. Saving finishes off the test thread. So save registers a
 * duration for the future path before naming the file, then polls the stored list until an entry
 * appears.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.Utils;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The recording screen, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** The host's microphone: hands out as many bytes of tone as the test has fed it. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Bytes fed by the test that the recorder has not yet read; awaitDrained waits for this to
         * reach 0.
         */
        private int available;
        /**
         * Running total of bytes handed out, so the byte ramp carries on across reads instead of
         * restarting at 0 on each one.
         */
        private int served;

        synchronized void feed(int bytes) {
            available += bytes;
            // Wakes both a reader waiting in readInByteArray and a test waiting in awaitDrained.
            notifyAll();
        }

        /**
         * Polls for up to 10 seconds; wait releases the monitor, so the recorder's thread can read
         * in between checks, and the assert fails the test if bytes are still left.
         */
        synchronized void awaitDrained() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (available > 0 && System.currentTimeMillis() < end) {
                wait(10);
            }
            assertEquals("microphone not read", 0, available);
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
            // With nothing fed, this waits once for at most 20 ms, whatever isBlocking says, and
            // may then return 0. The recorder's read loop therefore never stalls for long and can
            // notice a pause or stop.
            if (available == 0) {
                try {
                    wait(20);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            int n = Math.min(size, available);
            for (int i = 0; i < n; i++) {
                // Fills a ramp: after 300 bytes served, the next byte is (byte) 300, which is 44.
                data[offset + i] = (byte) (served + i);
            }
            available -= n;
            served += n;
            // Lets awaitDrained see that available has dropped.
            notifyAll();
            return n;
        }
    }

    /**
     * JUnit builds a new RecordingTest for each test, so every test gets a microphone with nothing
     * fed and nothing served.
     */
    private final Microphone mic = new Microphone();
    private MainActivity main;

    @Before
    public void setUp() {
        // Has to run before any recording starts, so that AudioRecord reads are answered by mic.
        ShadowAudioRecord.setSource(mic);
    }

    /** Ends a recording that a test left open, so that the next test's recording can start. */
    @After
    public void tearDown() {
        RecordManager.getInstance().stop();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run through the given time, one second at a time. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // idleFor moves the fake clock and runs tasks that fall due during that second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets work the click posted finish before the caller checks the
        // views.
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void recordAndPause(int bytes) throws InterruptedException {
        // Pausing only after the recorder has read every fed byte makes the amount recorded exact;
        // pausing earlier would leave bytes unread and make awaitDrained fail.
        click(R.id.mkf_btn);
        mic.feed(bytes);
        mic.awaitDrained();
        click(R.id.zanting_btn);
    }

    private AlertDialog openSaveDialog() {
        click(R.id.save_btn);
        // Returns the most recently shown dialog, which here is the name dialog that the save
        // button just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enterName(AlertDialog dialog, String name) {
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the paused recording as name and waits for its entry in the stored list. */
    private static DataHolder save(AlertDialog dialog, String name, String suffix, String durationMs) throws InterruptedException {
        // Registered before the click because the entry's time span is read while saving. A null
        // duration gives "00:00", as the "short" save shows.
        ShadowMediaMetadataRetriever.addMetadata(Utils.getStorageDir() + name + suffix,
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        enterName(dialog, name);
        long end = System.currentTimeMillis() + 10000;
        // Sleeps and idles in turn for up to 10 seconds, so that work posted back to the main
        // thread after the file is written gets to run.
        while (storedList().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        // The newest entry is the last one, as the second save in saveRefuses… shows.
        return storedList().get(storedList().size() - 1);
    }

    private static List<DataHolder> storedList() {
        // A fresh SPUtil on each call reads what the app last stored.
        return new SPUtil(RuntimeEnvironment.getApplication(), "audio__pen").getData();
    }

    @Test
    public void recordsMp3At48000ByDefaultWhileTheTimerCounts() throws Exception {
        main = LauncherTest.launch();
        click(R.id.mkf_btn);
        assertEquals("正在录音...", text(R.id.status_tv));
        assertEquals("00:00:00", text(R.id.chronometerTv));
        seconds(2);
        assertEquals("00:00:02", text(R.id.chronometerTv));
        // Feeds 48000 bytes only after the timer check, so the two seconds of looper time pass
        // while the recorder has nothing to read.
        mic.feed(48000);
        mic.awaitDrained();
        click(R.id.zanting_btn);

        DataHolder saved = save(openSaveDialog(), "first", ".mp3", "1500");
        byte[] mp3 = Files.readAllBytes(new File(Utils.getStorageDir() + "first.mp3").toPath());
        // An MPEG-1 layer III frame header whose sample rate bits say 48000 Hz.
        assertEquals(0xFF, mp3[0] & 0xFF);
        // Masking with 0xFE drops the protection bit, so both 0xFA and 0xFB pass: the sync bits,
        // then version 11 (MPEG-1) and layer 01 (layer III).
        assertEquals(0xFA, mp3[1] & 0xFE);
        // Shifting right by 2 and masking with 3 picks the sample rate index bits; in MPEG-1,
        // index 1 means 48000 Hz.
        assertEquals(1, (mp3[2] >> 2) & 3);
        assertEquals("mp3", saved.getFile_type());
    }

    @Test
    public void pauseStopsTheTimerAndResumeGoesOnFromWhereItWas() throws Exception {
        main = LauncherTest.launch();
        click(R.id.mkf_btn);
        mic.feed(3000);
        mic.awaitDrained();
        seconds(2);
        click(R.id.zanting_btn);
        assertEquals("录音暂停", text(R.id.status_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.continue_btn).getVisibility());

        // Five seconds pass while paused, and the timer must still show the two seconds counted
        // before the pause.
        seconds(5);
        assertEquals("00:00:02", text(R.id.chronometerTv));

        click(R.id.continue_btn);
        assertEquals("正在录音...", text(R.id.status_tv));
        mic.feed(1000);
        mic.awaitDrained();
        seconds(1);
        // After resuming, one more second gives 00:00:03. The timer goes on from 2 and does not
        // restart at 0.
        assertEquals("00:00:03", text(R.id.chronometerTv));
        click(R.id.zanting_btn);
        save(openSaveDialog(), "resumed", ".mp3", "1000");
        assertTrue(new File(Utils.getStorageDir() + "resumed.mp3").length() > 0);
    }

    @Test
    public void discardAsksThenDeletesTheFileAndResetsTheScreen() throws Exception {
        main = LauncherTest.launch();
        recordAndPause(2000);
        // Listed before the discard so that the check below can prove the open recording was a
        // real file in the folder.
        File[] before = new File(Utils.getStorageDir()).listFiles();
        click(R.id.delete_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // After the discard the folder is empty, and the assert just below confirms the snapshot
        // taken before it held exactly one file.
        assertEquals(0, new File(Utils.getStorageDir()).listFiles().length);
        assertEquals(1, before.length);
        assertEquals("准备录音", text(R.id.status_tv));
        assertEquals("00:00:00", text(R.id.chronometerTv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mkf_btn).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.save_btn).getVisibility());
        assertTrue(storedList().isEmpty());
    }

    @Test
    public void saveRefusesEmptyAndTakenNamesThenRenamesAndStoresTheEntry() throws Exception {
        // An empty taken.mp3 gives the name check something to clash with. It is also why two
        // files are counted after the save below.
        new FileOutputStream(Utils.getStorageDir() + "taken.mp3").close();
        main = LauncherTest.launch();
        recordAndPause(4000);
        AlertDialog dialog = openSaveDialog();
        assertEquals("输入文件名（文件类型：mp3）", shadowOf(dialog).getTitle().toString());
        enterName(dialog, "");
        assertEquals("文件名称不可为空哦，请重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enterName(dialog, "taken");
        assertEquals("taken.mp3已存在，请换名重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 61001 ms is listed as "01:02": 61.001 seconds is counted up to 62 seconds, so part of a
        // second counts as a whole one.
        DataHolder saved = save(dialog, "meeting", ".mp3", "61001");
        String path = Utils.getStorageDir() + "meeting.mp3";
        assertFalse(dialog.isShowing());
        assertEquals(2, new File(Utils.getStorageDir()).listFiles().length);
        assertEquals("meeting.mp3", saved.getName());
        assertEquals(path, saved.getAbs_path());
        assertEquals("01:02", saved.getTime_span());
        // The size text ends in a unit such as B or KB; the exact figure depends on the encoded
        // bytes.
        assertTrue(saved.getFile_size().endsWith("B"));
        assertTrue(saved.getCreate_time_str().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("录音文件已保存成功：" + path, ShadowToast.getTextOfLatestToast());
        assertEquals("准备录音", text(R.id.status_tv));

        // A file with no duration is listed as 00:00; one that cannot be opened is reported.
        recordAndPause(1000);
        assertEquals("00:00", save(openSaveDialog(), "short", ".mp3", null).getTime_span());
        recordAndPause(1000);
        String broken = Utils.getStorageDir() + "broken.mp3";
        // Makes setDataSource fail for the broken path, so the app cannot read a duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        // enterName is used rather than save, because no entry is expected to appear.
        enterName(openSaveDialog(), "broken");
        assertEquals("提示：文件（" + broken + "）解析遇到问题，请检查！", ShadowToast.getTextOfLatestToast());
        // Only "meeting" and "short" are listed; the broken file's entry is never stored.
        assertEquals(2, storedList().size());
    }

    @Test
    public void settingsAndListButtonsOpenTheirScreensAndIgnoreAFastSecondTap() throws Exception {
        main = LauncherTest.launch();
        click(R.id.setting_iv);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // No recording is open yet, so the settings screen is allowed to make changes.
        assertTrue(settings.getBooleanExtra("setting_changeable", false));
        click(R.id.list_iv);
        // A second tap right after the first is ignored; after 600 ms of looper time it is
        // accepted, so the guard window is shorter than that.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(R.id.list_iv);
        assertEquals(ItemListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.mkf_btn);
        seconds(1);
        click(R.id.setting_iv);
        // With a recording running, the settings screen is opened with changes refused.
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("setting_changeable", true));
    }

    @Test
    public void backTwiceExitsOrGoesHomeWhileARecordingIsOpen() throws Exception {
        main = LauncherTest.launch();
        main.onBackPressed();
        assertEquals("再按一次退出录音笔", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The first back press only warns; the second finishes the screen.
        assertTrue(main.isFinishing());

        main = LauncherTest.launch();
        recordAndPause(1000);
        main.onBackPressed();
        assertEquals("再按一次回到主界面", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // With a paused recording open, the second press does not finish the screen but starts the
        // home screen, so the recording stays open.
        assertFalse(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void firstOpenListsExistingRecordingsOldestFirstAndSavesTheInstallDateOnce() throws Exception {
        String dir = Utils.getStorageDir();
        // Covers each case of the first-open scan: a .txt name, a zero-byte mp3, an mp3 with no
        // duration metadata, and an upper-case extension.
        for (String name : new String[]{"new.mp3", "old.WAV", "notes.txt", "empty.mp3", "bare.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(dir + name)) {
                out.write(name.startsWith("empty") ? new byte[0] : new byte[2048]);
            }
        }
        // Modified times run old < new < bare, which fixes the order in which the entries are
        // listed.
        new File(dir + "old.WAV").setLastModified(1_000_000_000_000L);
        new File(dir + "new.mp3").setLastModified(1_100_000_000_000L);
        new File(dir + "bare.mp3").setLastModified(1_200_000_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(dir + "old.WAV", MediaMetadataRetriever.METADATA_KEY_DURATION, "61001");
        ShadowMediaMetadataRetriever.addMetadata(dir + "new.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

        LauncherTest.launch();
        List<DataHolder> list = storedList();
        // notes.txt and the empty mp3 are left out, leaving old.WAV, new.mp3 and bare.mp3, oldest
        // first.
        assertEquals(3, list.size());
        assertEquals("00:00", list.get(2).getTime_span());
        assertEquals("old.WAV", list.get(0).getName());
        // The type is lower-cased from the "WAV" extension; 2048 bytes is shown as "2KB", and
        // 61001 ms as "01:02".
        assertEquals("wav", list.get(0).getFile_type());
        assertEquals("01:02", list.get(0).getTime_span());
        assertEquals("2KB", list.get(0).getFile_size());
        assertEquals("new.mp3", list.get(1).getName());
        assertEquals("mp3", list.get(1).getFile_type());

        SPUtil spUtil = new SPUtil(RuntimeEnvironment.getApplication(), "audio__pen");
        long installDate = spUtil.getInstallDate();
        assertTrue(installDate > 0);
        // The short sleep means a second write of the install date would store a different value,
        // which the last assert would catch.
        Thread.sleep(5);
        LauncherTest.launch();
        // A second launch neither adds the files again nor resets the install date.
        assertEquals(3, storedList().size());
        assertEquals(installDate, spUtil.getInstallDate());
    }

    @Test
    public void bannerIsHeldBackJustAfterInstallAndShownLater() throws Exception {
        main = LauncherTest.launch();
        // Right after install, no banner is added to the bottom layout.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bottom_RL)).getChildCount());

        new SPUtil(RuntimeEnvironment.getApplication(), "audio__pen")
                .setInstallDate(System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        main = LauncherTest.launch();
        ViewGroup bottom = main.findViewById(R.id.bottom_RL);
        assertEquals(1, bottom.getChildCount());
        assertTrue(bottom.getChildAt(0) instanceof UnifiedBannerView);
    }

    @Test
    public void wavAnd8000HzChosenInSettingsAreAppliedOnReturnAndRecorded() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cytemex.audiopen");
        // A controller is used so that MainActivity can be stopped and restarted around the
        // settings screen, the way it is when another screen covers it.
        ActivityController<MainActivity> controller = LauncherTest.start(MainActivity.class, launcher);
        main = controller.get();
        click(R.id.setting_iv);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        SettingsActivity settings = LauncherTest.start(SettingsActivity.class, intent).get();
        settings.findViewById(R.id.rb_wav).performClick();
        settings.findViewById(R.id.rb_8000).performClick();
        settings.finish();
        // Returning runs restart, start and resume, which apply the stored choices.
        // needFreshConfig is false afterwards, so the request was consumed.
        controller.restart().start().resume();
        assertFalse(new SPUtil(main, "audio__pen").needFreshConfig());
        assertEquals(8000, RecordManager.getInstance().getRecordConfig().getSampleRate());
        assertEquals(RecordConfig.RecordFormat.WAV, RecordManager.getInstance().getRecordConfig().getFormat());

        // 16000 bytes at 8000 Hz is the data that gets recorded.
        recordAndPause(16000);
        DataHolder saved = save(openSaveDialog(), "memo", ".wav", "1000");
        // The latest dialog is still the name dialog used for the save, and its title now names
        // wav.
        assertEquals("输入文件名（文件类型：wav）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("wav", saved.getFile_type());
        byte[] wav = Files.readAllBytes(new File(saved.getAbs_path()).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF chunk size counts everything after its first 8 bytes: 16044 − 8 = 16036.
        assertEquals(wav.length - 8, header.getInt(4));
        // Offset 24 of the canonical 44-byte WAV header holds the sample rate, and offset 40 holds
        // the data size.
        assertEquals(8000, header.getInt(24));
        assertEquals(16000, header.getInt(40));
        // 44 header bytes plus the 16000 recorded bytes gives 16044.
        assertEquals(16044, wav.length);
    }
}
