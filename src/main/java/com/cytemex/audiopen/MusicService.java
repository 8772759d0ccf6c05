/*
 * Holds a MediaPlayer for the bound activity and exposes it through MusicControl, whose methods
 * forward to the service's own play, pause, continuePlay, seekTo and setSpeed. play loads a path
 * asynchronously; once it is prepared, playback starts and addTimer broadcasts duration and
 * position every 500 ms, while the end of a track sends a separate completion broadcast. playSpeed
 * and playing are shared, so a speed chosen while idle is applied at the next play or resume.
 * stopTimer and onDestroy cancel the timer and stop the player, and onDestroy also releases it.
 */
package com.cytemex.audiopen;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.IBinder;

import com.cytemex.audiopen.models.MusicInterface;
import com.cytemex.audiopen.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {
    private Timer timer;
    /**
     * Static, yet created in onCreate and released in onDestroy, so each service instance replaces
     * it.
     */
    private static MediaPlayer mediaPlayer;
    private float playSpeed = 1.0f;
    /**
     * Set when a prepared track starts or playback resumes, cleared on pause or completion;
     * setSpeed changes the player's rate only while it is set.
     */
    private boolean playing = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new MusicControl, and every one of them drives the same player through
        // the service.
        return new MusicControl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                Intent in = new Intent();
                in.setAction("com.polaris.audiopen.music_completed");
                sendBroadcast(in);
                // The activity's receiver answers this by calling stop and stopTimer.
                playing = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    class MusicControl extends Binder implements MusicInterface {
        /*
         * 播放音乐的状态 播放 暂停 停止
         * */
        @Override
        public void play(String path) {
            MusicService.this.play(path);
        }

        @Override
        public void continuePlay() {
            MusicService.this.continuePlay();
        }

        @Override
        public void pause() {
            MusicService.this.pause();

        }

        @Override
        public void seekTo(int value) {
            MusicService.this.seekTo(value);
        }

        @Override
        public void stop() {
            // Stops the service, not the player; while the activity stays bound, the service and
            // its player remain until unbind.
            MusicService.this.stopSelf();
        }

        @Override
        public boolean setSpeed(float speed) {
            return MusicService.this.setSpeed(speed);
        }

        @Override
        public void stopTimer() {
            mediaPlayer.stop();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

    }

    public void play(String path) {
        /*防止音乐重叠播放*/
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            //加载多媒体资源
            mediaPlayer.prepareAsync();
            //播放准备工作完成之后
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    playing = true;
                    addTimer();
                }
            });
            // A non-default speed is applied right after prepareAsync is issued; at 1.0, or below
            // API 23, the player keeps its default rate.
            if (1.0f != playSpeed && Utils.isAtLeastApi23()) {
                try {
                    PlaybackParams params = mediaPlayer.getPlaybackParams();
                    params.setSpeed(playSpeed);
                    mediaPlayer.setPlaybackParams(params);
                } catch (Exception e) {
                    Utils.popShortShow(this, "播放器遇到问题了哦~");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.popShortShow(this, "播放器遇到问题了哦~");
        }


    }

    public void continuePlay() {
        // On API 23 and later there is no start() call: resuming relies on setPlaybackParams with
        // the saved non-zero speed, which makes MediaPlayer start playback.
        if (Utils.isAtLeastApi23()) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(playSpeed);
                mediaPlayer.setPlaybackParams(params);
            } catch (Exception e) {
                Utils.popShortShow(this, "播放器遇到问题了哦~");
            }
        } else {
            mediaPlayer.start();
        }
        playing = true;
    }

    public void pause() {
        mediaPlayer.pause();
        playing = false;
    }

    public void addTimer() {
        // Reuses an existing timer; stopTimer and onDestroy set it to null, so the next play
        // builds a new one.
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int duration = mediaPlayer.getDuration(); //获取总时长
                int currentPosition = mediaPlayer.getCurrentPosition();//获取当前播放进度
                Intent inm = new Intent();
                inm.putExtra("duration", duration);
                inm.putExtra("currentPosition", currentPosition);
                inm.setAction("com.polaris.audiopen.msg");
                sendBroadcast(inm);
            }
        };
        //延迟5毫秒后，每500毫秒广播一次播放进度
        timer.schedule(task, 5, 500);
    }

    public void seekTo(int value) {
        mediaPlayer.seekTo(value);
    }

    public boolean setSpeed(float speed) {
        if (Utils.isAtLeastApi23()) {
            try {
                // Saved before the playing check, so a speed chosen while idle or paused is kept
                // for play and continuePlay; below API 23 nothing is stored and false is returned.
                playSpeed = speed;
                if (playing) {
                    PlaybackParams params = mediaPlayer.getPlaybackParams();
                    params.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(params);
                }
                return true;
            } catch (Exception e) {
                Utils.popShortShow(this, "播放器遇到问题了哦~");
                return false;
            }
        }
        return false;
    }
}
