/*
 * Draws a circular countdown: a grey ring, and a filled arc over it whose length follows the
 * fraction of time left. The remaining time text sits in the center with a label above it, and a
 * status line appears below when Do Not Disturb is on or the volume is zero. onLayout turns the
 * measured size and darkMode into ring geometry, colours and text sizes, and onDraw only reads
 * those results. The setters just store values and do not request a redraw, so the caller has to
 * trigger one.
 */
package com.caldedor.clivebryantartist.talkingtimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class countdownSquareView extends AppCompatImageView {
    float outerRadius;
    float centerX;
    float centerY;
    float ringWidth;
    float ringInset;
    /**
     * Fraction of the ring to fill, read in onDraw as percentToGo * 360 degrees. The start value
     * of 1 draws a full ring, and 0 draws no arc.
     */
    float percentToGo = 1f;
    int secondsRemaining;
    String remainingTimeText = "0:00:00";
    RectF outerRect = new RectF();
    RectF innerRect = new RectF();
    Path arcPath = new Path();
    Path circlePath = new Path();
    Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint alarmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint ringStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    Rect textBounds = new Rect();
    boolean darkMode = false;
    TimerEngine preferences;
    int tick = 0;
    String timeRemainingLabel = "Time Remaining";
    /**
     * Android measures angles clockwise from three o'clock, so 270 starts the arc at the top of
     * the circle.
     */
    float startAngle = 270; //degrees
    boolean dndEnabled = false;
    int volumeLevel = 7;
    String statusText = "";

    public countdownSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = TimerEngine.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxSweepAngle;
        float sweepAngle;

        // The grey ring is drawn first so the coloured arc paints over it.
        canvas.drawPath(circlePath, ringStrokePaint);

        maxSweepAngle = 360f - .1f;             //make sure we leave a little space between ends of sweep
        // For example, a percentToGo of 0.25 gives a 90 degree sweep, from the top clockwise to
        // three o'clock. Any value of 1 or more is capped at 359.9.
        sweepAngle = percentToGo * 360f;
        if (sweepAngle > maxSweepAngle) {       //make sure we leave a little space between ends of sweep
            sweepAngle = maxSweepAngle;
        }

        //outer arc forward and inner arc back form a single closed ring segment
        arcPath.reset();
        arcPath.arcTo(outerRect, startAngle, sweepAngle);
        // The second arcTo joins the end of the outer arc to the inner arc with a straight edge
        // and runs back to the start angle. When the path is filled, it closes across the start,
        // so the shape is a solid band.
        arcPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
        // Red marks a muted timer, and the status text below is chosen by the same test.
        if (dndEnabled || volumeLevel < 1) {
            canvas.drawPath(arcPath, alarmPaint);
        } else {
            canvas.drawPath(arcPath, activePaint);
        }

        // Only the exact string "Finished" switches to the finished layout. Any other text is laid
        // out as a time.
        if (!remainingTimeText.equals("Finished")) {
            String remainingTimeMask;

            //measure with every digit as zero so the text position stays the same for every value
            remainingTimeMask = remainingTimeText.replaceAll("[0-9]", "0");
            // With a proportional font, measuring the real digits would shift the text sideways as
            // they change. "1:23:45" is measured as "0:00:00", so its position never moves.
            timePaint.getTextBounds(remainingTimeMask, 0, remainingTimeMask.length(), textBounds);
            canvas.drawText(remainingTimeText,
                    centerX - (textBounds.width() / 2f),
                    centerY + (textBounds.height() / 2f),
                    timePaint);

            //place the remaining label above the center and the status text below it
            maxSweepAngle = centerY - textBounds.height();
            // Both angle variables now hold y coordinates: the label baseline above, and the line
            // that the status text hangs below. They must be set before textBounds is overwritten
            // by the next measurement.
            sweepAngle = centerY + textBounds.height();

            statusPaint.getTextBounds(timeRemainingLabel, 0, timeRemainingLabel.length(), textBounds);
            canvas.drawText(timeRemainingLabel,
                    centerX - (textBounds.width() / 2f),
                    maxSweepAngle,
                    statusPaint);
        } else {
            // "Finished" is fixed text, so it needs no digit mask and is measured with its own
            // larger paint.
            finishedPaint.getTextBounds(remainingTimeText, 0, remainingTimeText.length(), textBounds);
            canvas.drawText(remainingTimeText,
                    centerX - textBounds.width() / 2f,
                    centerY + textBounds.height() / 2f,
                    finishedPaint);

            //place the status text slightly below the elapsed time text
            maxSweepAngle = centerY + textBounds.height();
            // Both branches leave the status reference line in sweepAngle, so the status step
            // below can use one variable.
            sweepAngle = maxSweepAngle;
        }

        // Reset on every draw, so the status disappears once neither condition holds.
        statusText = "";
        if (dndEnabled || volumeLevel < 1) {
            //DND overrides zero volume
            if (dndEnabled) {
                statusText = "Do Not Disturb";
            } else if (volumeLevel < 1) {
                statusText = "Zero Volume";
            }

            // The status baseline is one status-text height below the reference line.
            statusPaint.getTextBounds(statusText, 0, statusText.length(), textBounds);
            canvas.drawText(statusText,
                    centerX - (textBounds.width() / 2f),
                    sweepAngle + textBounds.height(),
                    statusPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int startTextSize;
        int maxTextWidth;

        // All geometry is rebuilt from the measured size on each layout, so onDraw depends on
        // onLayout having run first.
        centerX = getMeasuredWidth() * .5f;
        centerY = getMeasuredHeight() * .5f;
        // For example, a 600x400 view gives an outerRadius of 200 and an inset and width of 20
        // each. That makes an outer arc radius of 180, an inner arc radius of 160 and a trace
        // circle radius of 170.
        outerRadius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2f;
        ringInset = outerRadius * .1f;
        ringWidth = outerRadius * .1f;

        timeRemainingLabel = "Time Remaining";

        //the arcs are the outer and inner baseline of the ring
        outerRect.set(centerX - outerRadius + ringInset, centerY - outerRadius + ringInset,
                centerX + outerRadius - ringInset, centerY + outerRadius - ringInset);
        innerRect.set(centerX - outerRadius + ringInset + ringWidth, centerY - outerRadius + ringInset + ringWidth,
                centerX + outerRadius - ringInset - ringWidth, centerY + outerRadius - ringInset - ringWidth);

        //the ring to the dark or light grey
        ringStrokePaint.setStyle(Paint.Style.STROKE);
        ringStrokePaint.setStrokeWidth(ringWidth);
        // Adds a soft drop shadow under the grey ring.
        ringStrokePaint.setShadowLayer(4, 2, 2, 0x80000000);

        //green active and red alarm
        activePaint.setStyle(Paint.Style.FILL);
        alarmPaint.setStyle(Paint.Style.FILL);

        // Colours are set only here, so setDarkMode has no visible effect until the next onLayout.
        if (darkMode) {         //darkMode
            ringStrokePaint.setColor(Color.argb(255, 100, 100, 100));
            activePaint.setColor(Color.argb(255, 20, 200, 40));
            alarmPaint.setColor(Color.argb(255, 255, 20, 40));
            timePaint.setColor(Color.argb(255, 240, 240, 240));
            finishedPaint.setColor(Color.argb(255, 240, 240, 240));
            statusPaint.setColor(Color.argb(255, 240, 240, 240));
        } else {       //light mode
            ringStrokePaint.setColor(Color.LTGRAY);
            activePaint.setColor(Color.argb(255, 20, 220, 40));
            alarmPaint.setColor(Color.argb(255, 255, 20, 40));
            timePaint.setColor(Color.argb(255, 51, 51, 51));
            finishedPaint.setColor(Color.argb(255, 51, 51, 51));
            statusPaint.setColor(Color.argb(255, 51, 51, 51));
        }

        //add a trace line for the center of the stroke width of the ring
        circlePath.reset();
        // The radius lies halfway between the inner and outer arcs, so a stroke of ringWidth
        // covers exactly the band between them.
        circlePath.addCircle(centerX, centerY, outerRadius - ringInset - ringWidth / 2, Path.Direction.CW);

        //grow the time text until it no longer fits inside the ring
        startTextSize = 24;
        // Each pass sets a size, measures "0:00:00" and then increments the size. The loop stops
        // when the text is wider than the inner diameter minus one more inset on each side, which
        // is 280 px for an outerRadius of 200.
        do {
            timePaint.setTextSize(startTextSize);
            timePaint.getTextBounds("0:00:00", 0, 7, textBounds);
            maxTextWidth = textBounds.width();
            startTextSize++;
        } while (maxTextWidth <= (outerRadius - ringInset - ringWidth - ringInset) * 2f);
        //step back to the last size that fit
        startTextSize -= 2;
        // The counter ends two past the last size that fit. For example, if 60 fits and 61 does
        // not, the loop exits at 62 and 60 is used. If even 24 is too wide, the result is 23.
        timePaint.setTextSize(startTextSize);
        // The label and status text are one third of the time text size.
        statusPaint.setTextSize(startTextSize / 3f);

        //finished text
        startTextSize = 24;
        // The same search is done for "Finished" against the same width limit.
        do {
            finishedPaint.setTextSize(startTextSize);
            finishedPaint.getTextBounds("Finished", 0, 8, textBounds);
            maxTextWidth = textBounds.width();
            startTextSize++;
        } while (maxTextWidth <= (outerRadius - ringInset - ringWidth - ringInset) * 2f);
        //step back to the last size that fit
        startTextSize -= 2;
        finishedPaint.setTextSize(startTextSize);
    }

    /**
     * Setting "Finished" switches onDraw to the finished layout. Any other string is drawn as a
     * time.
     */
    public void setRemainingTimeText(String theText) {
        remainingTimeText = theText;
    }

    public void setSecondsRemaining(int theValue) {
        secondsRemaining = theValue;
    }

    /**
     * Expected as a fraction of the whole ring. The value is only stored, so a redraw must be
     * requested separately.
     */
    public void setPercentToGo(float theValue) {
        percentToGo = theValue;
    }

    /**
     * Any value below 1 turns the arc red and shows "Zero Volume", unless Do Not Disturb is also
     * on.
     */
    public void setVolumeLevel(int theValue) {
        volumeLevel = theValue;
    }

    /**
     * When on, this takes priority over zero volume in the status text, and it turns the arc red.
     */
    public void setDNDStatus(boolean on) {
        dndEnabled = on;
    }

    /**
     * Only read in onLayout, so the new colours appear after the next layout pass.
     */
    public void setDarkMode(boolean on) {
        darkMode = on;
    }

}
