/*
 * Holds one recording's display strings and file path, plus two flags used by the list's edit
 * mode. Every value is text that is already formatted for showing. SPUtil writes the seven
 * constructor values as JSON and reads them back, while checkShow is never stored and starts false
 * after every load.
 */
package com.cytemex.audiopen.models;

/**
 * One saved recording as it is kept in the stored list and shown in the recordings list.
 */
public class DataHolder {
    private String name;
    private String create_time_str;
    private String file_size;
    private String time_span;
    private String abs_path;
    private String file_type;
    /**
     * Whether the row is selected in edit mode; this flag is stored with the rest.
     */
    private boolean checked;
    /**
     * Whether the row's checkbox is shown; it is not in the constructor or the stored JSON, so it
     * is false after each load.
     */
    private boolean checkShow;

    public DataHolder(String name, String create_time_str, String file_size, String time_span, String abs_path, String file_type, boolean checked) {
        this.name = name;
        this.create_time_str = create_time_str;
        this.file_size = file_size;
        this.time_span = time_span;
        this.abs_path = abs_path;
        this.file_type = file_type;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getTime_span() {
        return time_span;
    }

    public String getAbs_path() {
        return abs_path;
    }

    /**
     * Name and path have separate setters, so a rename has to update both to keep them matching.
     */
    public void setAbs_path(String abs_path) {
        this.abs_path = abs_path;
    }

    public String getFile_type() {
        return file_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isCheckShow() {
        return checkShow;
    }

    public void setCheckShow(boolean checkShow) {
        this.checkShow = checkShow;
    }
}
