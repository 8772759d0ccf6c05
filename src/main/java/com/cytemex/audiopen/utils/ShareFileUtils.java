/*
 * Builds a send intent that carries one audio file by its file URI and launches it inside a system
 * chooser, so the user picks the receiving app.
 */
package com.cytemex.audiopen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareFileUtils {
    /** Offers the file to other apps through a chooser. */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, "分享录音"));
    }
}
