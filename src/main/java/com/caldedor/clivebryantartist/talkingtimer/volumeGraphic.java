/*
 * Draws a volume meter: a filled box with an outline, then a red "Do Not Disturb" message, a "0 -
 * Silent" message at volume zero, or one green bar per volume step. layoutBars splits the inner
 * width into maxVolume bars with gaps between them. onLayout records the size, lays out the bars,
 * fits both messages to the box and sets colours from darkMode. The setters store values, and only
 * setMaxVolume recomputes anything immediately.
 */
package com.caldedor.clivebryantartist.talkingtimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class volumeGraphic extends AppCompatImageView {
    Rect textBounds = new Rect();
    boolean darkMode = false;
    int maxVolume = 7;
    int currentVolume = 0;
    boolean dndEnabled = false;
    float centerX;
    float centerY;
    int viewWidth = 0;
    int viewHeight = 0;
    int barWidth = 0;
    int barGap = 0;
    /**
     * The outline stroke is centered on the view edge, so half of it, 6 px, falls inside the view.
     * Bars are inset by that half.
     */
    int strokeWidth = 12;
    String dndText = "Do Not Disturb";
    String silentText = "0 - Silent";
    Path barPath = new Path();
    Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dndTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    Paint silentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    public volumeGraphic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //bar gap is a tenth of the bar width, but never less than 2px
    protected void layoutBars() {
        int totalWidth;

        // Take off half a stroke on each side. For example, a 300 px view leaves 288 px; with
        // maxVolume 7 the first pass gives 41, the gap is ceil(4.1) = 5, and the bars become (288
        // - 30) / 7 = 36. Integer division leaves a few pixels unused at the right.
        totalWidth = (viewWidth - strokeWidth);
        // A maxVolume of zero or less would divide by zero, so the whole width goes to one bar
        // instead.
        if (maxVolume > 0) {
            barWidth = totalWidth / maxVolume;
            barGap = (int) Math.ceil(barWidth * .1);
            if (barGap < 2) {
                barGap = 2;
            }
            // The width is divided again after the gaps between bars are reserved, so the bars
            // plus gaps fit in totalWidth.
            barWidth = (totalWidth - ((maxVolume - 1) * barGap)) / maxVolume;
        } else {
            barWidth = totalWidth;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float startLeft;

        //draw background
        canvas.drawRect(0, 0, viewWidth, viewHeight, this.backgroundPaint);
        // The outline is drawn over the fill so the fill does not cover its inner edge.
        canvas.drawRect(0, 0, viewWidth, viewHeight, this.outlinePaint);

        //when DND is enabled it overrides silent readings
        if (dndEnabled) {
            // Do Not Disturb is checked first, so it hides both the silent text and the bars.
            dndTextPaint.getTextBounds(dndText, 0, dndText.length(), textBounds);
            canvas.drawText(dndText,
                    centerX - textBounds.width() / 2f,
                    centerY + textBounds.height() / 2f,
                    dndTextPaint);
        } else {
            //draw bars based on the volume level
            //when the volume is 0 (silent) the silent text replaces the bars
            if (this.currentVolume == 0) {
                // Volume zero shows text instead of an empty box.
                silentTextPaint.getTextBounds(silentText, 0, silentText.length(), textBounds);
                canvas.drawText(silentText,
                        centerX - textBounds.width() / 2f,
                        centerY + textBounds.height() / 2f,
                        silentTextPaint);
            } else {
                //start inside half of the outline stroke
                startLeft = strokeWidth / 2f;

                // Draws one bar per volume level, left to right. With the 36 px bars and 5 px gaps
                // above, volume 3 places bars at x = 6, 47 and 88, each spanning the height inside
                // the stroke.
                for (int barCount = 0; barCount < currentVolume; barCount++) {
                    canvas.drawRect(startLeft, strokeWidth / 2f,
                            startLeft + barWidth, viewHeight - (strokeWidth / 2f),
                            barPaint);
                    startLeft += barWidth + barGap;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startTextSize;
        int maxTextWidth;
        int maxTextHeight;

        // The size must be stored before layoutBars runs, because layoutBars reads viewWidth.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        layoutBars();

        centerX = getMeasuredWidth() * .5f;
        centerY = getMeasuredHeight() * .5f;

        //max strings
        startTextSize = 8;
        // The font grows from 8 until the text is wider than the width minus 24 or taller than the
        // height minus 16.
        do {
            dndTextPaint.setTextSize(startTextSize);
            dndTextPaint.getTextBounds(dndText, 0, dndText.length(), textBounds);
            maxTextWidth = textBounds.width();
            maxTextHeight = textBounds.height();
            startTextSize++;
        } while (maxTextWidth <= (getMeasuredWidth() - 24)
                && maxTextHeight <= (getMeasuredHeight() - 16));
        //step back to the last size that fit
        startTextSize -= 2;
        // The counter ends two past the last size that fit. If size 8 is already too large, the
        // result is 7.
        dndTextPaint.setTextSize(startTextSize);

        //max string
        startTextSize = 8;
        // The same fitting search is done for the silent text, which gets its own size.
        do {
            silentTextPaint.setTextSize(startTextSize);
            silentTextPaint.getTextBounds(silentText, 0, silentText.length(), textBounds);
            maxTextWidth = textBounds.width();
            maxTextHeight = textBounds.height();
            startTextSize++;
        } while (maxTextWidth <= (getMeasuredWidth() - 24)
                && maxTextHeight <= (getMeasuredHeight() - 16));
        //step back to the last size that fit
        startTextSize -= 2;
        silentTextPaint.setTextSize(startTextSize);


        //graphics
        backgroundPaint.setStyle(Paint.Style.FILL);
        barPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);       //stroke style with a FILLED layer below
        outlinePaint.setStrokeWidth(strokeWidth);

        // Colours are set only during layout, so setDarkMode takes effect on the next onLayout.
        if (darkMode) {         //darkMode
            backgroundPaint.setColor(Color.argb(255, 70, 70, 70));
            outlinePaint.setColor(Color.argb(255, 200, 236, 233));
            dndTextPaint.setColor(Color.argb(255, 255, 0, 0));
            silentTextPaint.setColor(Color.argb(255, 255, 0, 0));
            barPaint.setColor(Color.argb(255, 0, 200, 0));
        } else {       //light mode
            backgroundPaint.setColor(Color.argb(255, 232, 232, 232));       //light grey
            outlinePaint.setColor(Color.argb(255, 1, 72, 79));          //darkTeal blue
            dndTextPaint.setColor(Color.argb(255, 200, 0, 0));
            silentTextPaint.setColor(Color.argb(255, 200, 0, 0));
            barPaint.setColor(Color.argb(255, 0, 200, 0));
        }
    }

    /**
     * 0 shows the silent text, and any value is ignored while Do Not Disturb is on. It is only
     * stored, with no redraw requested.
     */
    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setDNDStatus(boolean on) {
        dndEnabled = on;
    }

    public void setDarkMode(boolean on) {
        darkMode = on;
    }

    /**
     * Bars are re-split right away from the last measured width. Before the first layout that
     * width is 0, and onLayout computes the bars again.
     */
    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
        layoutBars();
    }
}
