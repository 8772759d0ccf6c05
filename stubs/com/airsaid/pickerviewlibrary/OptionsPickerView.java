/*
 * Stand-in for the outside picker library (com.airsaid.pickerviewlibrary), which no registry here
 * serves: a small working replacement written from this app's calls. A dialog lists the items with
 * the current one selected; choosing one reports its index, and every close reports a dismiss.
 */
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.airsaid.pickerviewlibrary.listener.OnDismissListener;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context context;
    private ArrayList<T> items = new ArrayList<>();
    private OnOptionsSelectListener selectListener;
    private OnDismissListener dismissListener;
    private String title;
    private int selected;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        selectListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** A list does not wrap around, so this has no effect here. */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setSelectOptions(int option) {
        selected = option;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                        if (selectListener != null) {
                            selectListener.onOptionsSelect(which, 0, 0);
                        }
                        d.dismiss();
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(OptionsPickerView.this);
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
