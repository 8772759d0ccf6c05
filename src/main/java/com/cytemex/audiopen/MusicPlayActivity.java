/*
 * Shows the details of one saved recording, chosen by position from the SPUtil list, and drives
 * MusicService through the MusicInterface binder it gets on connection. The play button cycles
 * through three states held in isPlaying and isPlayingAndPause: idle (both false), playing (true,
 * false) and paused (true, true). Progress broadcasts set the seek bar's max and position in
 * milliseconds, and the skip buttons and seek bar read that bar to pick seek targets, so those
 * targets only match the file once broadcasts have arrived. The completion broadcast returns the
 * screen to idle and, with cycle play on, presses play again. onDestroy undoes the service start,
 * the binding and the receiver registration.
 */
package com.cytemex.audiopen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.airsaid.pickerviewlibrary.listener.OnDismissListener;
import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.models.MusicInterface;
import com.cytemex.audiopen.utils.MyImageView;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.ShareFileUtils;
import com.cytemex.audiopen.utils.StatusBarUtils;
import com.cytemex.audiopen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one saved recording; MusicService does the playback, and progress comes back as
 * broadcasts handled by PlaybackReceiver.
 */
public class MusicPlayActivity extends AppCompatActivity {
    /**
     * True from the play press until completion, including while paused; isPlayingAndPause is true
     * only in the paused state.
     */
    boolean isPlaying = false;
    boolean isPlayingAndPause=false;
    private TextView musicNameTv;
    private TextView fileSizeTv;
    private TextView fileAbsPathTv;
    private TextView createTimeTv;
    private TextView musicLengthTv;
    private TextView currentTimeTv;
    private TextView totalTimeTv;
    private ImageView previousBtn;
    private ImageView playOrStopOrContinueBtn;
    private ImageView nextBtn;
    private Button speedBtn;
    private SeekBar bar;
    private MyConnection connection;
    private Intent intent;
    private MusicInterface control;
    PlaybackReceiver playbackReceiver;
    /**
     * Recordings loaded from SPUtil; the screen indexes this list from its end, see musicPosition
     * below.
     */
    private List<DataHolder> listData;
    private SPUtil spUtil;
    MyImageView my_iv_backward;
    MyImageView my_iv_forward;
    MyImageView my_iv_speed;
    TextView tv_speed;
    /**
     * Set while the speed picker is open, so onBackPressed closes the picker instead of leaving
     * the screen.
     */
    Boolean isPopShow = false;
    static final int TIME = 0x00;
    OptionsPickerView<String> mOptionsPickerView;
    /**
     * Picker rows; must hold the same strings in the same order as speedOptions, because
     * popCurPosition is an index into speedOptions that is used to preselect a row of this list.
     */
    final ArrayList<String> list = new ArrayList<>();
    final String[] speedOptions = {"0.5x", "0.6x", "0.7x", "0.8x", "0.9x", "1.0x", "1.2x", "1.4x", "1.6x", "1.8x", "2.0x", "2.2x", "2.4x", "2.6x", "2.8x", "3.0x"};
    /**
     * Index of "1.0x" in speedOptions, matching the initial tv_speed text.
     */
    int popCurPosition = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /* init UI */
        setContentView(R.layout.activity_music_play);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.bottomColor);
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.polaris.audiopen.msg");
        filter.addAction("com.polaris.audiopen.music_completed");
        registerReceiver(playbackReceiver, filter);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        connection = new MyConnection();
        /*bind service*/
        intent = new Intent(this, MusicService.class);
        // Started as well as bound, so unbinding does not end the service; it only stops once
        // stopSelf or stopService (in onDestroy) has run and no client is bound.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        spUtil = new SPUtil(MusicPlayActivity.this, "audio__pen");
        listData = spUtil.getData();
        list.add("0.5x");
        list.add("0.6x");
        list.add("0.7x");
        list.add("0.8x");
        list.add("0.9x");
        list.add("1.0x");
        list.add("1.2x");
        list.add("1.4x");
        list.add("1.6x");
        list.add("1.8x");
        list.add("2.0x");
        list.add("2.2x");
        list.add("2.4x");
        list.add("2.6x");
        list.add("2.8x");
        list.add("3.0x");
        int intExtra = getIntent().getIntExtra("musicPosition", 0);
        // The extra counts from the end of the stored list: with 5 recordings and an extra of 0
        // the index is 4, the last stored entry, and a missing extra also gives 0.
        int musicPosition = listData.size() - 1 - intExtra;
        /* instantiate UI objects */
        musicNameTv = findViewById(R.id.music_name);
        fileSizeTv = findViewById(R.id.file_size);
        fileAbsPathTv = findViewById(R.id.file_abs_path);
        createTimeTv = findViewById(R.id.create_time);
        musicLengthTv = findViewById(R.id.music_length);
        currentTimeTv = findViewById(R.id.playcurrenttime);
        totalTimeTv = findViewById(R.id.playtime);
        playOrStopOrContinueBtn = findViewById(R.id.musicplay);
        my_iv_backward = findViewById(R.id.iv_backward);
        my_iv_forward = findViewById(R.id.iv_forward);
        my_iv_speed = findViewById(R.id.iv_speed);
        tv_speed = findViewById(R.id.tv_speed);
        tv_speed.setText("1.0x");

        totalTimeTv.setText(listData.get(musicPosition).getTime_span());
        musicNameTv.setText("录音名称：" + listData.get(musicPosition).getName());
        fileSizeTv.setText("文件大小：" + listData.get(musicPosition).getFile_size());
        fileAbsPathTv.setText("文件路径：" + listData.get(musicPosition).getAbs_path());
        createTimeTv.setText("创建时间：" + listData.get(musicPosition).getCreate_time_str());
        musicLengthTv.setText("录音时长：" + listData.get(musicPosition).getTime_span() + " s");

        /* play or stop or continue*/
        playOrStopOrContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Idle: start the file from the beginning and enable the skip buttons.
                if (!isPlaying) {
                    control.play(listData.get(musicPosition).getAbs_path());
                    isPlaying = true;
                    isPlayingAndPause = false;
                    playOrStopOrContinueBtn.setImageResource(R.drawable.pause_btn_bai);
                    setBackForwardStatus(true);
                } else if (!isPlayingAndPause) {
                    control.pause();
                    isPlayingAndPause = true;
                    playOrStopOrContinueBtn.setImageResource(R.drawable.bofang_btn_bai);
                } else {
                    control.continuePlay();
                    isPlayingAndPause = false;
                    playOrStopOrContinueBtn.setImageResource(R.drawable.pause_btn_bai);
                }
            }
        });
        //音频 前进
        my_iv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping works only once a recording has been started; while idle,
                // setBackForwardStatus also makes both buttons unclickable.
                if (isPlaying || isPlayingAndPause) {
                    int progress = bar.getProgress();
                    // Jumps 2000 ms, clamped to the bar's max, which the broadcasts set to the
                    // duration: with max 10000 and progress 8500, 8500 > 8000, so it seeks to
                    // 10000.
                    if (progress > bar.getMax() - 2000) {
                        control.seekTo(bar.getMax());
                    } else {
                        control.seekTo(progress + 2000);
                    }
                }
            }
        });
//音频 后退
        my_iv_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying || isPlayingAndPause) {
                    int progress = bar.getProgress();
                    // Clamps at 0: progress 1500 seeks to 0, progress 5000 seeks to 3000.
                    if (progress < 2000) {
                        control.seekTo(0);
                    } else {
                        control.seekTo(progress - 2000);
                    }
                }
            }
        });
        // Start idle, with the skip buttons dimmed and unclickable.
        setBackForwardStatus(false);

//设置倍速播放
        my_iv_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                isPopShow = true;
                // A new picker is built on each tap and preselected at popCurPosition, so it opens
                // on the speed last chosen.
                mOptionsPickerView = new OptionsPickerView<>(MusicPlayActivity.this);
                mOptionsPickerView.setPicker(list);
                mOptionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        String speedStr = list.get(options1);
                        // options1 indexes list; the service stores the speed even when nothing is
                        // playing and applies it at the next play or resume.
                        control.setSpeed(Utils.getSpeedFromString(speedStr));
                        tv_speed.setText(speedStr);
                        // Stored as an index into speedOptions so the next picker opens on this
                        // row; this holds only while list and speedOptions match.
                        popCurPosition = Utils.indexOf(speedOptions, speedStr);
                    }
                });
                mOptionsPickerView.setTitle("播放速率");
                mOptionsPickerView.setCyclic(true);
                mOptionsPickerView.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        // Any dismissal clears the flag that onBackPressed checks.
                        isPopShow = false;
                    }
                });
                mOptionsPickerView.setSelectOptions(popCurPosition);
                mOptionsPickerView.show();
            }
        });

        //分享文件
        MyImageView music_share_iv = findViewById(R.id.music_share_iv);
        music_share_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The stored path goes through Utils.restorePath before sharing, while play passes
                // the stored path unchanged.
                ShareFileUtils.shareFile(MusicPlayActivity.this, Utils.restorePath(listData.get(musicPosition).getAbs_path()));
            }
        });
        /* initiate bar*/
        bar = findViewById(R.id.MusicProgress);


        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, not on each drag step; progress is in ms
                // because the broadcasts set max to the duration.
                control.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * False dims both skip buttons to half opacity and disables them; true restores full opacity
     * and clicks. The parameter shadows the field of the same name and does not change it.
     */
    private void setBackForwardStatus(boolean isPlaying) {
        if (isPlaying) {
            my_iv_backward.setAlpha(1F);
            my_iv_backward.setClickable(true);
            my_iv_forward.setAlpha(1F);
            my_iv_forward.setClickable(true);
        } else {
            my_iv_backward.setAlpha(0.5F);
            my_iv_backward.setClickable(false);
            my_iv_forward.setAlpha(0.5F);
            my_iv_forward.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the service to stop only if a recording was started; MusicControl.stop calls
        // stopSelf.
        if (isPlaying) {
            control.stop();
        }
        // Pairs with startService, bindService and registerReceiver in onCreate; all must be undone
        // before the activity goes.
        unbindService(connection);
        stopService(intent);
        unregisterReceiver(playbackReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isPopShow) {
            // Back first closes an open speed picker; only a second press leaves the screen.
            mOptionsPickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the binder only; control stays null until the service connects.
     */
    class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service runs in the same process, so the binder passed here is the MusicControl
            // object from onBind and can be cast directly.
            control = (MusicService.MusicControl) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.polaris.audiopen.msg")) {
                // Both values are in ms; a missing duration becomes 1 and a missing position
                // becomes 0.
                int timeTotal = intent.getIntExtra("duration", 1);
                int timeCurrent = intent.getIntExtra("currentPosition", 0);
                // 设置进度条的最大刻度
                bar.setMax(timeTotal);
                // 设置进度条的现在刻度
                bar.setProgress(timeCurrent);
                int curSecond;
                // Rounds up to whole seconds: 2300 ms shows 3, 2000 ms shows 2, 0 ms shows 0.
                if (timeCurrent % 1000 == 0) {
                    curSecond = timeCurrent / 1000;
                } else {
                    curSecond = (timeCurrent / 1000) + 1;
                }
                currentTimeTv.setText(Utils.formatTime(curSecond, true));
                int totalTime;
                // Same rounding for the total: 10001 ms shows 11 seconds.
                if (timeTotal % 1000 == 0) {
                    totalTime = timeTotal / 1000;
                } else {
                    totalTime = (timeTotal / 1000) + 1;
                }
                totalTimeTv.setText(Utils.formatTime(totalTime, true));
            } else if (action.equals("com.polaris.audiopen.music_completed")) {
                // The screen is reset to idle before the optional restart, so callOnClick below
                // takes the idle branch and plays the file from the start.
                bar.setProgress(0);
                playOrStopOrContinueBtn.setImageResource(R.drawable.bofang_btn_bai);
                isPlaying = false;
                isPlayingAndPause = false;
                currentTimeTv.setText("00:00");
                // stop calls stopSelf and stopTimer stops the player and cancels the progress
                // timer, so no more progress broadcasts arrive; the service stays alive because
                // this activity is still bound.
                control.stop();
                control.stopTimer();
                setBackForwardStatus(false);
                if (spUtil.isCyclePlay()) {
                    playOrStopOrContinueBtn.callOnClick();
                }
            }
        }
    }


}
