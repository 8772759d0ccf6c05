/*
 * Robolectric tests of the player screen bound to a real MusicService instance, with MediaPlayer
 * shadowed. setUp stores two recordings, registers a 60-second media entry for the talk.mp3 path
 * and captures each MediaPlayer the code creates. It then creates the service, hands its binder to
 * bindService and starts MusicPlayActivity for list position 1. Tests press the screen's buttons,
 * move the seek bar and the clock, and read the player's state, the bar and the labels.
 */
package com.cytemex.audiopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** The player, MusicPlayActivity bound to MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.ShadowSpeedPlayer.class)
public class PlayerTest {

    /**
     * Robolectric's MediaPlayer has no PlaybackParams. This gives it the two methods, acting as a
     * device does: a non-zero speed starts a prepared or paused player.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
        /**
         * The MediaPlayer this shadow belongs to, so setPlaybackParams can start it.
         */
        @RealObject
        private MediaPlayer realPlayer;
        /**
         * Starts at normal speed, so a read before any set gives 1.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
            // A zero speed only stores the params and leaves the player as it was.
            if (params.getSpeed() > 0) {
                realPlayer.start();
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty file; the MediaInfo below supplies the 60000 ms length, so no real audio is needed.
     */
    private final String path = Utils.getStorageDir() + "talk.mp3";
    private ServiceController<MusicService> service;
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer media;
    private MusicPlayActivity player;

    /** Two saved recordings; the list's second row (position 1) is the older one, talk.mp3. */
    @Before
    public void setUp() throws IOException {
        // Creates or truncates the file so that the path exists.
        new FileOutputStream(path).close();
        new SPUtil(app, "audio__pen").setData(List.of(
                new DataHolder("talk.mp3", "2026-01-01 10:00:00", "1.5KB", "01:00", path, "mp3", false),
                new DataHolder("later.mp3", "2026-01-02 10:00:00", "2KB", "00:10", Utils.getStorageDir() + "later.mp3", "mp3", false)));
        // A 60000 ms duration and a 0 ms preparation delay for this path only; later.mp3 has no
        // entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps the latest MediaPlayer the code creates and its shadow, so the tests read the one
        // that is actually playing.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mediaPlayer = created;
            media = shadow;
        });
        service = Robolectric.buildService(MusicService.class).create();
        // bindService then connects to this service's binder instead of creating a second service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.get().onBind(null));
        // Started after the binder is registered, so any bind the screen makes reaches this
        // service.
        player = LauncherTest.start(MusicPlayActivity.class, new Intent(app, MusicPlayActivity.class).putExtra("musicPosition", 1)).get();
    }

    @After
    public void tearDown() {
        // Destroys the service built in setUp, so it does not carry into the next test.
        service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int playImage() {
        // The drawable resource the play button shows, which tells play from pause.
        return shadowOf(((ImageView) player.findViewById(R.id.musicplay)).getDrawable()).getCreatedFromResId();
    }

    /** Delivers the service's progress broadcasts until one reports the given position. */
    private SeekBar awaitProgress(int position) throws InterruptedException {
        SeekBar bar = player.findViewById(R.id.MusicProgress);
        // Up to 100 rounds of 50 ms, about 5 s in all, each sleeping and then idling, so work from
        // other threads can post its broadcasts. The bar is returned even if the position never
        // arrives, leaving the assertion to fail.
        for (int i = 0; i < 100 && (bar.getMax() != 60000 || bar.getProgress() != position); i++) {
            Thread.sleep(50);
            idle();
        }
        return bar;
    }

    @Test
    public void showsTheChosenRecordingsDetails() {
        assertEquals("录音名称：talk.mp3", text(R.id.music_name));
        assertEquals("文件大小：1.5KB", text(R.id.file_size));
        assertEquals("文件路径：" + path, text(R.id.file_abs_path));
        assertEquals("创建时间：2026-01-01 10:00:00", text(R.id.create_time));
        // The stored time span is shown followed by an s.
        assertEquals("录音时长：01:00 s", text(R.id.music_length));
    }

    @Test
    public void playsPausesAndContinuesWithProgressOnTheBar() throws Exception {
        click(R.id.musicplay);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(R.drawable.pause_btn_bai, playImage());
        // Advancing the clock 2.5 s moves the shadow player's position to 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        SeekBar bar = awaitProgress(2500);
        assertEquals(60000, bar.getMax());
        assertEquals(2500, bar.getProgress());
        // 2500 ms shows as 00:03, not 00:02.
        assertEquals("00:03", text(R.id.playcurrenttime));
        // The full 60000 ms length in short form.
        assertEquals("01:00", text(R.id.playtime));

        click(R.id.musicplay);
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        assertEquals(R.drawable.bofang_btn_bai, playImage());
        click(R.id.musicplay);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(R.drawable.pause_btn_bai, playImage());

        // Below API 23 there are no PlaybackParams to start the player again.
        click(R.id.musicplay);
        // First a pause at the normal API, then the resume runs with SDK_INT 22 and must still
        // start the player.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            click(R.id.musicplay);
        } finally {
            // Restored in finally so that the tests that follow run at API 35.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
    }

    @Test
    public void skipsTwoSecondsWithinTheTrackAndSeeksWhereTheBarIsLeft() throws Exception {
        click(R.id.musicplay);
        // Play and then pause, so the skips below act on a paused player.
        click(R.id.musicplay);
        SeekBar bar = awaitProgress(0);
        // Skips count from the bar's position, not the player's: both skips start from 10000,
        // giving 12000 and then 8000.
        bar.setProgress(10000);
        click(R.id.iv_forward);
        assertEquals(12000, mediaPlayer.getCurrentPosition());
        click(R.id.iv_backward);
        assertEquals(8000, mediaPlayer.getCurrentPosition());
        bar.setProgress(1500);
        // 1500 minus 2000 would be negative, so the result is held at 0.
        click(R.id.iv_backward);
        assertEquals(0, mediaPlayer.getCurrentPosition());
        bar.setProgress(59000);
        // 59000 plus 2000 passes the 60000 end, so the result is held at 60000.
        click(R.id.iv_forward);
        assertEquals(60000, mediaPlayer.getCurrentPosition());

        bar.setProgress(30000);
        // Calling stop-tracking directly stands for the user releasing the bar, and the player
        // seeks to the bar's progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(30000, mediaPlayer.getCurrentPosition());
    }

    @Test
    public void speedPickerSetsTheSpeedAndBackClosesItFirst() {
        click(R.id.musicplay);
        click(R.id.iv_speed);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 is checked before any change, and item 10 sets 2.0x.
        assertEquals(5, picker.getListView().getCheckedItemPosition());
        shadowOf(picker).clickOnItem(10);
        idle();
        assertEquals("2.0x", text(R.id.tv_speed));
        // The shadow stored the params, so the player's speed reads back as 2.0.
        assertEquals(2.0f, mediaPlayer.getPlaybackParams().getSpeed(), 0);

        // A second passes before the picker is reopened, more than the 500 ms double-click window
        // in Utils.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.iv_speed);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker now opens on the item that was chosen.
        assertEquals(10, picker.getListView().getCheckedItemPosition());
        // The first back closes the open picker and keeps the screen; only the second back
        // finishes it.
        player.onBackPressed();
        idle();
        assertFalse(picker.isShowing());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void sharesTheRecording() {
        click(R.id.music_share_iv);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared URI is the file path of the recording on screen.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theEndResetsTheScreenAndLoopPlaybackPlaysAgain() {
        click(R.id.musicplay);
        // 61 s runs past the 60 s track, so the end is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idle();
        // With loop off, the end shows the play icon and leaves the player stopped.
        assertEquals(R.drawable.bofang_btn_bai, playImage());
        assertEquals(ShadowMediaPlayer.State.STOPPED, media.getState());

        // Loop playback is switched on in storage between plays, without reopening the screen.
        new SPUtil(app, "audio__pen").setCyclePlay(true);
        click(R.id.musicplay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idle();
        // With loop on, the end starts playback again, so the pause icon shows.
        assertEquals(R.drawable.pause_btn_bai, playImage());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
    }
}
