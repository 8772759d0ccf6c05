/*
 * Wraps one SharedPreferences file that holds the recordings list, as a JSON array string, and a
 * few flags and numbers under fixed keys. getData and setData convert between that string and
 * DataHolder objects, keeping the same order. Every setter writes through apply, so getters see
 * the change at once while the disk write happens later. Absent keys read as an empty list, format
 * 0, quality 0, no loop, first open true, no refresh needed and install date 0.
 */
package com.cytemex.audiopen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytemex.audiopen.models.DataHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings and the list of saved recordings, kept in one SharedPreferences file.
 * The list is stored as JSON, oldest recording first.
 */
public class SPUtil {
    private static final String KEY_DATA = "data_list";
    private static final String KEY_RECORD_TYPE = "record_type";
    private static final String KEY_RECORD_QUALITY = "record_quality";
    private static final String KEY_CYCLE_PLAY = "cycle_play";
    private static final String KEY_FIRST_OPEN = "first_open";
    private static final String KEY_NEED_FRESH_CONFIG = "need_fresh_config";
    private static final String KEY_INSTALL_DATE = "install_date";

    private final SharedPreferences sp;

    public SPUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public List<DataHolder> getData() {
        List<DataHolder> list = new ArrayList<>();
        try {
            // An absent key reads as an empty array, so a fresh install gives an empty list.
            JSONArray array = new JSONArray(sp.getString(KEY_DATA, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getString throws when any of the six text fields is missing, which ends the
                // loop; rows read before that point are kept and later rows are dropped. A missing
                // "checked" reads as false.
                list.add(new DataHolder(o.getString("name"), o.getString("create_time_str"), o.getString("file_size"),
                        o.getString("time_span"), o.getString("abs_path"), o.getString("file_type"), o.optBoolean("checked")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the whole stored list with list, keeping the list's order.
     */
    public void setData(List<DataHolder> list) {
        JSONArray array = new JSONArray();
        try {
            for (DataHolder d : list) {
                // These keys match the ones getData reads, so the list reads back in the same
                // order.
                array.put(new JSONObject().put("name", d.getName()).put("create_time_str", d.getCreate_time_str())
                        .put("file_size", d.getFile_size()).put("time_span", d.getTime_span())
                        .put("abs_path", d.getAbs_path()).put("file_type", d.getFile_type()).put("checked", d.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array is stored even when an exception cut it short, holding the rows built up to
        // that point.
        sp.edit().putString(KEY_DATA, array.toString()).apply();
    }

    /** 0: MP3, 1: WAV. */
    public int getRecordTypeCount() {
        return sp.getInt(KEY_RECORD_TYPE, 0);
    }

    public void setRecordTypeCount(int count) {
        sp.edit().putInt(KEY_RECORD_TYPE, count).apply();
    }

    /** 0: 48000 Hz, 1: 24000 Hz, 2: 8000 Hz. */
    public int getRecordQualityCount() {
        return sp.getInt(KEY_RECORD_QUALITY, 0);
    }

    public void setRecordQualityCount(int count) {
        sp.edit().putInt(KEY_RECORD_QUALITY, count).apply();
    }

    public boolean isCyclePlay() {
        return sp.getBoolean(KEY_CYCLE_PLAY, false);
    }

    public void setCyclePlay(boolean cyclePlay) {
        sp.edit().putBoolean(KEY_CYCLE_PLAY, cyclePlay).apply();
    }

    public boolean isFirstOpen() {
        // True until setFirstOpen(false) has been stored, so an empty file reads as a first open.
        return sp.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        sp.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    public boolean needFreshConfig() {
        return sp.getBoolean(KEY_NEED_FRESH_CONFIG, false);
    }

    public void setNeedFreshConfig(boolean needFreshConfig) {
        sp.edit().putBoolean(KEY_NEED_FRESH_CONFIG, needFreshConfig).apply();
    }

    /**
     * Checks whether the key is present, not its value, so any stored date, even 0, counts as
     * saved.
     */
    public boolean isNeedSaveInstallDate() {
        return !sp.contains(KEY_INSTALL_DATE);
    }

    public long getInstallDate() {
        // Gives 0 when nothing was saved, so Utils measures from the epoch and the hold-back
        // period is long past.
        return sp.getLong(KEY_INSTALL_DATE, 0);
    }

    public void setInstallDate(long millis) {
        sp.edit().putLong(KEY_INSTALL_DATE, millis).apply();
    }
}
