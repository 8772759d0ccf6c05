/*
 * Runs a one-screen audio recorder. The microphone button starts the shared RecordManager with a
 * format and sample rate read from SPUtil. Pause shows the delete, continue and save buttons, and
 * save asks for a file name first. Every stop ends in the recorder's result listener: if clickStop
 * was set just before stop, the listener renames the file and appends an entry to the list stored
 * by SPUtil; otherwise it deletes the file. On first launch, mp3 and wav files already in the
 * storage directory are added to the same list. canExit records whether a recording is open, and
 * it changes what a double back press does.
 */
package com.cytemex.audiopen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytemex.audiopen.models.DataHolder;
import com.cytemex.audiopen.utils.FileSizeUtil;
import com.cytemex.audiopen.utils.MyChronometer;
import com.cytemex.audiopen.utils.MyImageView;
import com.cytemex.audiopen.utils.SPUtil;
import com.cytemex.audiopen.utils.StatusBarUtils;
import com.cytemex.audiopen.utils.Utils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Seconds shown by the chronometer. The tick listener formats the current value and then
     * increments it, and both save and delete reset it to 0.
     */
    int time = 0;
    /**
     * Milliseconds between the chronometer base and the moment of pause. Continue subtracts it
     * from the current time so the clock picks up where it stopped.
     */
    long rangeTime = 0;
    private TextView statusTv;
    private MyImageView mkfIv;
    private MyImageView zantingIv;
    private MyImageView deleteIv;
    private MyImageView continueIv;
    private MyImageView saveIv;
    private MyImageView settingIv;
    private MyImageView listIv;
    private MyChronometer chronometerTv;
    /**
     * Full path of the recording in progress, taken from the recorder service when recording
     * starts. It is emptied after save or delete.
     */
    private String currentFile = "";
    /**
     * Names with suffix that the save dialog hands to the result listener, which renames oldName
     * to newName inside the storage directory.
     */
    private String oldName = "";
    private String newName = "";
    private boolean inRecording = false;
    /**
     * True only while no recording is started or paused. It decides whether a double back press
     * closes the app or just goes to the home screen, and it is sent to settings.
     */
    private boolean canExit = true;
    /**
     * Set by the save dialog just before stop() and cleared by the result listener. It is how the
     * listener tells a save from a delete.
     */
    private boolean clickStop = false;
    /**
     * Singleton recorder shared by every handler here. Its result listener is registered once in
     * initRecordEvent.
     */
    final RecordManager recordManager = RecordManager.getInstance();
    private UnifiedBannerView banner = null;
    private RelativeLayout mContainer;
    /**
     * Banner load failures in a row. It is reset to 0 whenever an ad arrives.
     */
    private int noAdCount = 0;
    private List<DataHolder> listData;
    private DataHolder tempDataHolder;
    /**
     * Window in milliseconds within which a second back press counts.
     */
    private static final int TIME_INTERVAL = 2000;
    private long mBackPressed;
    private SPUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, including during long recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        StatusBarUtils.setWindowStatusBarColor(this, R.color.topColor);

        spUtil = new SPUtil(this, "audio__pen");
        // The install date is written only while SPUtil reports it is still needed.
        if (spUtil.isNeedSaveInstallDate()) {
            Utils.saveInstallDate(spUtil);
        }
        // Existing files are indexed only on the first open, and the flag is then cleared so later
        // launches do not add them again.
        if (spUtil.isFirstOpen()) {
            processDefaultFiles(Utils.getStorageDir());
            spUtil.setFirstOpen(false);
        }

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getResources().getString(R.string.app_name));

        statusTv = findViewById(R.id.status_tv);
        statusTv.setText("准备录音");

        chronometerTv = findViewById(R.id.chronometerTv);
        chronometerTv.setText("00:00:00");
        // The displayed text comes from the time counter, not from the chronometer base. The base
        // is still set on start and resume so pause can measure rangeTime from it.
        chronometerTv.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(MyChronometer chronometer) {
                chronometer.setText(Utils.formatTime(time++, false));
            }
        });

        mkfIv = findViewById(R.id.mkf_btn);
        zantingIv = findViewById(R.id.zanting_btn);
        deleteIv = findViewById(R.id.delete_btn);
        continueIv = findViewById(R.id.continue_btn);
        saveIv = findViewById(R.id.save_btn);
        settingIv = findViewById(R.id.setting_iv);
        listIv = findViewById(R.id.list_iv);

        // At rest only the microphone button is visible. The other four appear as recording moves
        // through start, pause and stop.
        zantingIv.setVisibility(View.INVISIBLE);
        deleteIv.setVisibility(View.INVISIBLE);
        continueIv.setVisibility(View.INVISIBLE);
        saveIv.setVisibility(View.INVISIBLE);

        // The recorder is configured, and its result listener registered, before any button can
        // start a recording.
        initRecord();

        mkfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Format and sample rate are read again on each start, so a settings change
                // applies without restarting the activity. Here type 1 gives WAV and any other
                // value gives MP3.
                int spRecordType = spUtil.getRecordTypeCount();
                if (spRecordType == 1) {
                    recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
                } else {
                    recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
                }
                // Quality 1 maps to 24000 Hz and 2 to 8000 Hz. Any other value, such as 0, maps to
                // 48000 Hz.
                int spRecordQuality = spUtil.getRecordQualityCount();
                if (spRecordQuality == 1) {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(24000));
                } else if (spRecordQuality == 2) {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(8000));
                } else {
                    recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(48000));
                }

                // currentFile is read from the same getter right after start(). The save dialog
                // later takes the default name and oldName from it.
                recordManager.start(RecordService.getFilePath());
                currentFile = RecordService.getFilePath();
                inRecording = true;
                canExit = false;
                // The base is reset to now so a new recording counts from zero.
                chronometerTv.setBase(SystemClock.elapsedRealtime());
                chronometerTv.start();

                mkfIv.setVisibility(View.INVISIBLE);
                // The pause button is made fully visible and usable again, because pausing dims it
                // to 0.5 and disables it.
                zantingIv.setAlpha(1);
                zantingIv.setEnabled(true);
                zantingIv.setClickable(true);
                zantingIv.setVisibility(View.VISIBLE);
                statusTv.setText("正在录音...");
            }
        });
        zantingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordManager.pause();
                inRecording = false;
                canExit = false;
                // Captures how far the clock had run before it stops, for continue to restore.
                rangeTime = SystemClock.elapsedRealtime() - chronometerTv.getBase();
                chronometerTv.stop();
                time--;

                // Dimming and disabling pause while paused keeps it from being pressed twice.
                // Resuming is done through the continue button instead.
                zantingIv.setAlpha(0.5f);
                zantingIv.setEnabled(false);
                zantingIv.setClickable(false);
                deleteIv.setVisibility(View.VISIBLE);
                continueIv.setVisibility(View.VISIBLE);
                saveIv.setVisibility(View.VISIBLE);
                statusTv.setText("录音暂停");
            }
        });
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding needs a confirmation. Cancel does nothing and leaves the recording
                // paused.
                new AlertDialog.Builder(MainActivity.this).setTitle("删除提示")
                        .setMessage("确定放弃这段录音吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clickStop is still false here, so the result listener deletes the file
                                // again once the recorder has finished it.
                                recordManager.stop();
                                // Returns false without error if the file is not there yet. The
                                // result listener deletes the finished file anyway.
                                deleteSingleFile(currentFile);
                                currentFile = "";
                                chronometerTv.setBase(SystemClock.elapsedRealtime());
                                chronometerTv.setText("00:00:00");
                                time = 0;

                                zantingIv.setVisibility(View.INVISIBLE);
                                mkfIv.setVisibility(View.VISIBLE);
                                deleteIv.setVisibility(View.INVISIBLE);
                                continueIv.setVisibility(View.INVISIBLE);
                                saveIv.setVisibility(View.INVISIBLE);
                                inRecording = false;
                                canExit = true;

                                statusTv.setText("准备录音");
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        continueIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordManager.resume();

                // Shifts the base back by the paused span. Example: base 10,000 and pause at
                // 75,000 give rangeTime 65,000; continuing at 90,000 sets the base to 25,000, so
                // the clock shows 65 s again.
                chronometerTv.setBase(SystemClock.elapsedRealtime() - rangeTime);
                chronometerTv.start();

                zantingIv.setAlpha(1);
                zantingIv.setEnabled(true);
                zantingIv.setClickable(true);
                deleteIv.setVisibility(View.INVISIBLE);
                continueIv.setVisibility(View.INVISIBLE);
                saveIv.setVisibility(View.INVISIBLE);
                inRecording = true;
                canExit = false;

                statusTv.setText("正在录音...");
            }
        });
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the name dialog. The recording stays paused until a valid name is
                // confirmed.
                doStop();
            }
        });
        settingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastDoubleClick is checked so a quick second tap does not open the
                // screen twice.
                if (!Utils.isFastDoubleClick()) {
                    Intent intentToSet = new Intent(MainActivity.this, SettingsActivity.class);
                    Bundle bundle = new Bundle();
                    // Tells settings whether a recording is open, under the key
                    // setting_changeable.
                    bundle.putBoolean("setting_changeable", canExit);
                    intentToSet.putExtras(bundle);
                    startActivity(intentToSet);
                }
            }
        });

        listIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intentToItemList = new Intent(MainActivity.this, ItemListActivity.class);
                    startActivity(intentToItemList);
                }
            }
        });

        // The banner loads unless the SPUtil time check for this key returns true.
        if (!Utils.isDuringSpecificTime(spUtil, "main_bottom_banner")) {
            showBannerAd();
        }
    }

    private void initRecord() {
        recordManager.init(MyApp.getInstance(), false);
        // Configuration comes before the listener, and both come before the first start.
        initConfig();
        initRecordEvent();
    }

    private void initConfig() {
        // Type 1 gives WAV, 2 gives PCM, and any other value gives MP3. Every recording is encoded
        // as 16-bit PCM and written to Utils.getStorageDir().
        int spRecordType = spUtil.getRecordTypeCount();
        if (spRecordType == 1) {
            recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        } else if (spRecordType == 2) {
            recordManager.changeFormat(RecordConfig.RecordFormat.PCM);
        } else {
            recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        }
        int spRecordQuality = spUtil.getRecordQualityCount();
        if (spRecordQuality == 1) {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(24000));
        } else if (spRecordQuality == 2) {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(8000));
        } else {
            recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(48000));
        }
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        recordManager.changeRecordDir(Utils.getStorageDir());
    }

    private void initRecordEvent() {
        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                // Both save and delete call stop(), but only save sets clickStop, so a discarded
                // recording is deleted here instead of being renamed and added to the list. Both
                // happen here rather than in doStop so they run only after the recorder has
                // delivered the finished file.
                if (clickStop) {
                    // Renames the file the recorder just finished. oldName and newName come from
                    // the save dialog.
                    Utils.renameFile(Utils.getStorageDir(), oldName, newName);
                    clickStop = false;

                    // Paths are built by appending the name straight to the storage directory
                    // string.
                    String pathString = Utils.getStorageDir() + newName;
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // If the file cannot be read, a toast is shown and no list entry is added,
                        // but the rename has already happened.
                        mmr.setDataSource(pathString); // 设置数据源
                    } catch (Exception e) {
                        Utils.popShortShow(MainActivity.this, "提示：文件（" + pathString + "）解析遇到问题，请检查！");
                        return;
                    }
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration counts as 0, which gives 0 seconds.
                    int totalDuration = duration == null ? 0 : Integer.parseInt(duration);
                    int duration_s;
                    // Partial seconds round up. Example: 1500 ms gives 1 + 1 = 2 s, while 3000 ms
                    // gives exactly 3 s.
                    if (totalDuration % 1000 != 0) {
                        duration_s = totalDuration / 1000 + 1;
                    } else {
                        duration_s = totalDuration / 1000;
                    }
                    // The entry takes the current time as its date and the size reported by
                    // FileSizeUtil for the renamed path.
                    saveData(newName, Utils.getCurTime(), FileSizeUtil.getAutoFileOrFilesSize(pathString), Utils.formatTime(duration_s, true), pathString);
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Utils.popLongShow(MainActivity.this, "录音文件已保存成功：" + Utils.getStorageDir() + newName);
                } else {
                    deleteSingleFile(result.getPath());
                }
            }
        });
    }

    /**
     * Asks for a file name and stops the recording only when that name is usable. Until then the
     * dialog stays open.
     */
    private void doStop() {
        final EditText editText = new EditText(MainActivity.this);
        // The name field is prefilled with the recorder's file name without its suffix, so
        // confirming unchanged keeps the original name.
        editText.setText(Utils.getFileNameWithNoSuffix(currentFile));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setLines(1);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(MainActivity.this);
        inputDialog.setTitle(spUtil.getRecordTypeCount() == 1 ? "输入文件名（文件类型：wav）" : "输入文件名（文件类型：mp3）").setIcon(R.drawable.lyb_tubiao).setView(editText).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", null);
        final AlertDialog alertDialog = inputDialog.create();
        alertDialog.show();

        // The positive listener is set on the button after show() instead of through the builder.
        // That way a click does not close the dialog by itself, and it closes only through
        // cancel() once the name is accepted.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suffix follows the current type setting: type 1 adds .wav and anything else
                // adds .mp3.
                oldName = Utils.getFileNameWithSuffix(currentFile);
                if (spUtil.getRecordTypeCount() == 1) {
                    newName = editText.getText().toString() + ".wav";
                } else {
                    newName = editText.getText().toString() + ".mp3";
                }
                // An empty field gets a toast and the dialog stays open. Only the typed text is
                // checked, not the name with its suffix.
                if(editText.getText().toString().isEmpty()){
                    Utils.popShortShow(MainActivity.this,"文件名称不可为空哦，请重试。");
                }else {
                    // If the name is unchanged, the existence check is skipped, because the file
                    // with that name is the recording itself.
                    if (!oldName.equals(newName)) {
                        File file = new File(Utils.getStorageDir() + newName);
                        if (file.exists()) {
                            // 不允许继续执行关闭操作
                            Utils.popShortShow(MainActivity.this,newName + "已存在，请换名重试。");
                        } else {
                            // clickStop must be true before stop() so the result listener renames
                            // and records the file instead of deleting it.
                            clickStop = true;
                            recordManager.stop();
                            currentFile = "";
                            chronometerTv.setBase(SystemClock.elapsedRealtime());
                            chronometerTv.setText("00:00:00");
                            time = 0;

                            zantingIv.setVisibility(View.INVISIBLE);
                            mkfIv.setVisibility(View.VISIBLE);
                            deleteIv.setVisibility(View.INVISIBLE);
                            continueIv.setVisibility(View.INVISIBLE);
                            saveIv.setVisibility(View.INVISIBLE);
                            inRecording = false;
                            canExit = true;

                            alertDialog.cancel();   //仅仅是关闭对话框
                            statusTv.setText("准备录音");
                        }
                    } else {
                        // Same reset as the rename branch. The listener's rename then gets equal
                        // old and new names.
                        clickStop = true;
                        recordManager.stop();
                        currentFile = "";
                        chronometerTv.setBase(SystemClock.elapsedRealtime());
                        chronometerTv.setText("00:00:00");
                        time = 0;

                        zantingIv.setVisibility(View.INVISIBLE);
                        mkfIv.setVisibility(View.VISIBLE);
                        deleteIv.setVisibility(View.INVISIBLE);
                        continueIv.setVisibility(View.INVISIBLE);
                        saveIv.setVisibility(View.INVISIBLE);
                        inRecording = false;
                        canExit = true;

                        alertDialog.cancel();   //仅仅是关闭对话框
                        statusTv.setText("准备录音");
                    }
                }
            }
        });
    }

    /**
     * Deletes only an existing regular file and returns whether it was removed. A missing path or
     * a directory returns false.
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Loads the stored list, appends one entry and writes the whole list back. The type comes from
     * the format setting at the moment of saving.
     */
    private void saveData(String fileName, String fileDate, String fileSize, String fileDuration, String filePath) {
        listData = spUtil.getData();
        if (spUtil.getRecordTypeCount() == 1) {
            tempDataHolder = new DataHolder(fileName, fileDate, fileSize, fileDuration, filePath, "wav", false);
        } else {
            tempDataHolder = new DataHolder(fileName, fileDate, fileSize, fileDuration, filePath, "mp3", false);
        }
        listData.add(tempDataHolder);
        spUtil.setData(listData);
    }

    /**
     * Same append-and-store as saveData, but the type is passed in, as found from the file's
     * suffix.
     */
    private void saveDataForOffline(String fileName, String fileDate, String fileSize, String fileDuration, String filePath, String fileType) {
        listData = spUtil.getData();
        tempDataHolder = new DataHolder(fileName, fileDate, fileSize, fileDuration, filePath, fileType, false);
        listData.add(tempDataHolder);
        spUtil.setData(listData);
    }

    /**
     * Adds an entry for each non-empty mp3 or wav file directly in dirPath. It does nothing if the
     * directory is missing or cannot be listed.
     */
    private void processDefaultFiles(String dirPath) {
        File fileRoot = new File(dirPath);
        if (!fileRoot.exists() || !fileRoot.isDirectory()) {
            return;
        }
        File[] files = fileRoot.listFiles();
        if (files == null) {
            return;
        }
        // Sorting by last-modified time decides the order in which entries are appended.
        Arrays.sort(files, new Utils.ComparatorByLastModified());

        // A single retriever serves every file and is released once after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        for (File file : files) {
            // If a name has no dot, lastIndexOf returns -1 and the whole name is used as the
            // suffix. For example, note stays note and is skipped below.
            String fileSuffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);//获取后缀
            if (file.isDirectory()) {
                continue;
            }
            if (!fileSuffix.toLowerCase().equals("mp3") && !fileSuffix.toLowerCase().equals("wav")) {
                continue;
            }
            String pathString = dirPath + file.getName();
            // Zero-length files get no entry and are never passed to the retriever.
            if (file.length() != 0) {
                try {
                    mmr.setDataSource(pathString); // 设置数据源
                } catch (Exception e) {
                    Utils.popShortShow(MainActivity.this, "提示：文件（" + pathString + "）解析遇到问题，请检查！");
                    // A file that cannot be parsed gets a toast and is skipped, and the loop goes
                    // on with the rest.
                    continue;
                }

                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int totalDuration = duration == null ? 0 : Integer.parseInt(duration);
                int duration_s;
                if (totalDuration % 1000 != 0) {
                    duration_s = totalDuration / 1000 + 1;
                } else {
                    duration_s = totalDuration / 1000;
                }

                String type;
                if (fileSuffix.toLowerCase().equals("wav")) {
                    type = "wav";
                } else {
                    type = "mp3";
                }
                // For these files the entry date is the file's last-modified time, not the current
                // time.
                saveDataForOffline(file.getName(), Utils.transferLongToDate("yyyy-MM-dd HH:mm:ss", file.lastModified()), FileSizeUtil.getAutoFileOrFilesSize(pathString), Utils.formatTime(duration_s, true), pathString, type);
            }
        }
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A press acts only within 2000 ms of the last warning. Example: warning at 10,000 and a
        // press at 11,500 acts, but a press at 13,000 only warns again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // With no recording open, the default back handling runs. Otherwise the home screen is
            // opened and this activity keeps running with its recording.
            if (canExit) {
                super.onBackPressed();      //退出整个APP
            } else {
                // 当前页面返回到主桌面
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return;
        } else {
            if (canExit) {
                Utils.popShortShow(MainActivity.this, "再按一次退出" + getResources().getString(R.string.app_name));
            } else {
                Utils.popShortShow(MainActivity.this, "再按一次回到主界面");
            }
        }
        // The timestamp is updated only on warning presses. A press that acts has already
        // returned.
        mBackPressed = System.currentTimeMillis();
    }

    private void showBannerAd() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        mContainer = this.findViewById(R.id.bottom_RL);
        // The listener handles only receipt and failure. Its other callbacks do nothing.
        banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                noAdCount = 0;
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onNoAD(AdError error) {
                // Reloads after each failure until more than 30 in a row. With the first load,
                // that makes at most 31 attempts until an ad arrives and resets the count.
                noAdCount++;
                if (noAdCount <= 30) {
                    banner.loadAD();
                }
            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // 加载广告数据
        banner.loadAD();

        // 将广告条加入到容器中
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the bottom of the bottom_RL container.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mContainer.addView(banner, lp);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Settings can flag a change. The recorder is then configured again when this screen
        // returns, and the flag is cleared so this happens once.
        if (spUtil.needFreshConfig()) {
            initConfig();
            spUtil.setNeedFreshConfig(false);
        }
    }
}
