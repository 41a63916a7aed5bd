/*
 * Turns a seek bar into a drawn gridiron: progress is the end marker and startYardline a second
 * marker, both left-to-right yard indexes from 0 to max. onMeasure sets one yard to the width
 * divided by max plus 20 and pads 10 yards on each side. onDraw uses that scale to draw the team
 * labels in the side margins, lines every 10 yards, the start-to-end line and the thumb.
 * setLeftToRight and setSelectionMode only store values and do not redraw.
 */
package com.belsanex.football.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.belsanex.football.R;

/**
 * A custom seekbar class that draws a football field gridiron.
 */
public class YardlineSelectorBar extends AppCompatSeekBar {

  public Drawable thumbDrawable;
  public Paint labelPaint;
  public Paint linePaint;
  public int startYardline = 50;
  /**
   * Set in onMeasure and 0 until the first measure, so drawing depends on measuring first.
   */
  public float pixelsPerYard;
  /**
   * A vertical segment from -40 to 40, so text drawn along it runs vertically, centred on the
   * translated point.
   */
  public Path markerPath;
  public boolean leftToRight = true;
  public String homeAcronym = "HME";
  public String awayAcronym = "AWY";
  /**
   * Mode 0 draws a line from the start marker to the progress; other values draw none.
   */
  public int selectionMode;

  public YardlineSelectorBar(Context context) {
    super(context, null);
    setup(context);
  }

  public YardlineSelectorBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public YardlineSelectorBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(@NonNull Context context) {
    this.setBackgroundColor(ContextCompat.getColor(context, R.color.gamecenter_text_primary));
    int paintColor = ContextCompat.getColor(context, R.color.field_green);
    thumbDrawable = ContextCompat.getDrawable(context, R.drawable.yardline_indicator);
    setThumb(thumbDrawable);
    setMax(100);

    this.labelPaint = new Paint();
    labelPaint.setColor(paintColor);
    labelPaint.setStrokeWidth(3);
    // 128 of 255 makes both paints half transparent over the background.
    labelPaint.setAlpha(128);
    labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    labelPaint.setTextSize(32);
    labelPaint.setTextAlign(Paint.Align.CENTER);

    linePaint = new Paint();
    linePaint.setColor(paintColor);
    linePaint.setStrokeWidth(10);
    linePaint.setAlpha(128);

    markerPath = new Path();
    markerPath.moveTo(0, -40);
    markerPath.lineTo(0, 40);

    // pixelsPerYard is still 0 here, so the side padding stays 0 until onMeasure recomputes it.
    this.setPadding(Math.round(10 * pixelsPerYard), 50, Math.round(10 * pixelsPerYard), 0);
  }

  public boolean isLeftToRight() {
    return this.leftToRight;
  }

  /** Inverts the ends the player is running from, retaining total yardage. */
  public void mirrorSides() {
    // Reflects both markers across the field: with max 100, start 20 and progress 35 become 80 and
    // 65, keeping the 15-yard span.
    this.setStartYardline(this.getMax() - this.getStartYardline());
    this.setProgress(this.getMax() - this.getProgress());
  }

  /** @return The left-to-right yardline index the play started on. */
  public int getStartYardline() {
    return startYardline;
  }

  @Override
  public synchronized void onDraw(Canvas canvas) {
    if (this.homeAcronym != null) {
      canvas.save();
      // Works out to 5 yards from the left edge, the middle of the left 10-yard margin; rotating
      // by 180 degrees turns the text to read the other way.
      canvas.translate(
          this.getMeasuredWidth() / 2
              - (this.getMeasuredWidth() / 2 - 10 * this.pixelsPerYard / 2), this.getMeasuredHeight() / 2);
      canvas.rotate(180);
      canvas
          .drawTextOnPath(this.homeAcronym, markerPath, 0, labelPaint.descent(), labelPaint);
      canvas.restore();
    }

    if (this.awayAcronym != null) {
      canvas.save();
      // Works out to 5 yards from the right edge, the middle of the right margin, with the text
      // unrotated.
      canvas.translate(
          this.getMeasuredWidth() / 2
              + (this.getMeasuredWidth() / 2 - 10 * this.pixelsPerYard / 2), this.getMeasuredHeight() / 2);
      canvas.drawTextOnPath(
          this.awayAcronym, markerPath, 0, labelPaint.descent(), labelPaint);
      canvas.restore();
    }

    canvas.save();
    // After this shift x 0 is the start of the field, so lines at 0 and max mark its two ends.
    canvas.translate(this.getPaddingLeft(), 0);
    canvas.drawLine(0 * pixelsPerYard, 0, 0 * pixelsPerYard, this.getMeasuredHeight(), labelPaint);
    canvas.drawLine(
        this.getMax() * pixelsPerYard, 0, this.getMax() * pixelsPerYard, this.getMeasuredHeight(),
        labelPaint);

    // Each multiple of 10 below max gets a 20-pixel tick, a label at y 45 and a line from y 50
    // down.
    for (int i = 10; i < this.getMax(); i += 10) {
      int threshold = this.getMax();
      int ticLength = 20;
      canvas.drawLine(i * pixelsPerYard, 0, i * pixelsPerYard, ticLength, labelPaint);

      // Labels count from the nearer end: with max 100, 10 to 40 show as is, 60 to 90 show 40 down
      // to 10, and 50 shows 50.
      int midpoint = Math.round(threshold / 2);
      String label;
      if (i < midpoint) {
        label = Integer.toString(i);
      } else if (i > midpoint) {
        label = Integer.toString(threshold - i);
      } else {
        label = Integer.toString(midpoint);
      }

      canvas.drawText(label, (i * pixelsPerYard), 45, labelPaint);
      canvas.drawLine(i * pixelsPerYard, 50, i * pixelsPerYard, this.getMeasuredHeight(), labelPaint);
    }

    // Moves below the top padding of 50 so the line and thumb sit under the yard labels.
    canvas.translate(0, this.getPaddingTop());

    // In selection mode 0, render a line between the initial and final yardlines.
    if (selectionMode == 0) {
      canvas.drawLine(
          startYardline * pixelsPerYard, thumbDrawable.getIntrinsicHeight() / 2, getProgress() * pixelsPerYard,
          thumbDrawable.getIntrinsicHeight() / 2, linePaint);
    }
    // super.onDraw is not called, so the thumb is drawn here, shifted left by the thumb offset.
    canvas.translate(-this.getThumbOffset(), 0);
    thumbDrawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Example: width 1200 and max 100 give 10 pixels per yard and 100 pixels of padding per side,
    // leaving 1000 pixels for the field.
    this.pixelsPerYard = (float) this.getMeasuredWidth() / (this.getMax() + 20);
    this.setPadding(Math.round(10 * this.pixelsPerYard), 50, Math.round(10 * this.pixelsPerYard), 0);
  }

  /**
   * Updates the label that marks the right side of the field and invalidates the view.
   */
  public void setAwayTeamAcronym(String label) {
    this.awayAcronym = label;
    this.invalidate();
  }

  /**
   * Updates the label that marks the left side of the field and invalidates the view.
   */
  public void setHomeTeamAcronym(String label) {
    this.homeAcronym = label;
    this.invalidate();
  }

  /**
   * @param leftToRight true if the offensive player is running left to right on the bar, false if running from right
   *                    to left.
   */
  public void setLeftToRight(boolean leftToRight) {
    // Drawing ignores this flag; YardlineSelector reads it to convert between bar indexes and
    // offense yardlines.
    this.leftToRight = leftToRight;
  }

  /**
   * Sets the mode operating on the selector.
   */
  public void setSelectionMode(int mode) {
    // No redraw is requested, so a new mode appears at the next redraw.
    selectionMode = mode;
  }

  /** Sets the starting yardline and invalidates the view. */
  public void setStartYardline(int startYardline) {
    // Stored as a left-to-right index; unlike progress, no listener hears of the change.
    this.startYardline = startYardline;
    this.invalidate();
  }

  @Override
  public boolean verifyDrawable(@NonNull Drawable who) {
    // Accepting the custom thumb lets its invalidations redraw this view.
    return who.equals(thumbDrawable) || super.verifyDrawable(who);
  }
}
