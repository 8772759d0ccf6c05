/*
 * Stand-in for the outside picker library's dismiss callback (see OptionsPickerView).
 */
package com.airsaid.pickerviewlibrary.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
