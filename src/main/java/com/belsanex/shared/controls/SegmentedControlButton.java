/*
 * Draws a radio button as a gradient-filled segment with a centered label and a black outline;
 * onDraw does not call the superclass, so the default radio look is replaced. The checked state
 * uses the orange gradient and inverse-primary text color, and the unchecked state uses the dark
 * gradient and inverse-secondary color. onSizeChanged stores the label's horizontal center and the
 * outline rectangle that onDraw then uses.
 */
package com.belsanex.shared.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.belsanex.shared.App;

public class SegmentedControlButton extends AppCompatRadioButton {

  /**
   * Static, so every instance shares one drawable per state; each draw resets its bounds to the
   * current view before painting.
   */
  public static final GradientDrawable uncheckedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff404040, 0xff1d1d1d});
  public static final GradientDrawable checkedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xfff26422, 0xffd14417});
  public final @ColorInt
  int checkedTextColor;
  public final @ColorInt
  int uncheckedTextColor;
  public Rect bounds;
  public float textX;
  public final Paint borderPaint = new Paint();
  public final Paint textPaint = new Paint();

  public SegmentedControlButton(Context context) {
    // Uses the platform radio button style attribute as the default style, as the two-argument
    // constructor also does.
    this(context, null, android.R.attr.radioButtonStyle);
  }

  public SegmentedControlButton(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.radioButtonStyle);
  }

  public SegmentedControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    Resources.Theme theme = context.getTheme();
    // Text colors are resolved once from the theme at construction, with white and gray passed as
    // defaults.
    checkedTextColor = App.getColorFromAttr(theme, android.R.attr.textColorPrimaryInverse, Color.WHITE);
    uncheckedTextColor = App.getColorFromAttr(theme, android.R.attr.textColorSecondaryInverse, Color.GRAY);
  }

  @Override
  public void onDraw(Canvas canvas) {

    String s = getText().toString();
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(getTextSize());
    float x_height = textPaint.measureText("x");
    textPaint.setTextAlign(Paint.Align.CENTER);

    if (isChecked()) {
      checkedBackground.setBounds(0, 0, getWidth(), getHeight());
      checkedBackground.draw(canvas);

      textPaint.setColor(checkedTextColor);
    }
    else {
      uncheckedBackground.setBounds(0, 0, getWidth(), getHeight());
      uncheckedBackground.draw(canvas);

      textPaint.setColor(uncheckedTextColor);
    }

    // The baseline sits below the vertical middle by the measured width of "x"; for a height of 40
    // and an "x" width of 8, the text is drawn at y 28.
    float textY = getHeight() / 2.0f + x_height;
    canvas.drawText(s, textX, textY, textPaint);
    borderPaint.setColor(Color.BLACK);
    borderPaint.setStyle(Paint.Style.STROKE);

    // Created here if no size change has set it yet.
    if (bounds == null) {
      bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    canvas.drawRect(bounds, borderPaint);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // With center alignment, this x is the middle of the label.
    textX = w * 0.5f;
    bounds = new Rect(0, 0, getWidth(), getHeight());
  }
}
