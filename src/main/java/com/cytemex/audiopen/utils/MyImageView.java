/*
 * An ImageView that first draws its image and then writes its content description over it as
 * centred white 12sp text.
 */
package com.cytemex.audiopen.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The layouts' image buttons. The placeholder art has no word on it, so the button's content
 * description is written across its middle.
 */
public class MyImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels: scaledDensity follows the user's font-size setting, so at a value of
        // 3.0 the text is 36 px.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // ascent is negative, so (height - ascent - descent) / 2 centres the text vertically.
            // For height 100, ascent -30 and descent 8, the baseline is at 61 and the glyphs span
            // 31 to 69, with their middle at 50.
            canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
