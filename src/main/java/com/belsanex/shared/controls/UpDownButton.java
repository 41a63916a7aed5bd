/*
 * Compound control inflated from up_down_button that holds an integer between minValue and
 * maxValue. The value is shown in a text view and is stepped up or down by two child views,
 * wrapping around at each end. setValue updates the text and notifies the registered
 * UpDownListeners only for real changes made with a direction. Saved state stores the value next
 * to the parent layout's own state.
 */
package com.belsanex.shared.controls;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.controls.UpDownListener;

import com.belsanex.shared.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpDownButton extends RelativeLayout implements View.OnClickListener {

  private static final String SAVE_STATE_PARENT = "SAVE_STATE_PARENT";
  private static final String SAVE_STATE_VALUE = "SAVE_STATE_VALUE";

  /**
   * These defaults give a range of 0 to 9 until the setters change it.
   */
  public int maxValue = 9;
  public int minValue;
  public int value;
  @SuppressWarnings("FieldCanBeLocal")
  public View upButton;
  @SuppressWarnings("FieldCanBeLocal")
  public View downButton;
  public TextView valueText;
  /**
   * Created empty in initViews. setValue calls the listeners in list order.
   */
  public List<UpDownListener> valueChangeListeners;

  public UpDownButton(@NonNull Context context) {
    super(context);
    initViews(context);
  } // UpDownButton

  public UpDownButton(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  } // UpDownButton

  /**
   * Runs from both constructors. It attaches the inflated layout to this view and makes this
   * object the click handler for both arrows.
   */
  public final void initViews(@NonNull Context context) {
    valueChangeListeners = new ArrayList<>();

    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.up_down_button, this, true);
    upButton = view.findViewById(R.id.up_down_button_up);
    downButton = view.findViewById(R.id.up_down_button_down);
    valueText = (TextView) view.findViewById(R.id.up_down_button_value);

    upButton.setOnClickListener(this);
    downButton.setOnClickListener(this);
  }

  @SuppressWarnings("unused")
  public int getValue() {
    return value;
  } // getValue


  @Override
  public void onClick(@NonNull View view) {
    // Works on a local copy so that setValue can compare the new value against the old field
    // value.
    int value = this.value;
    if (view.equals(upButton)) {
      // Wraps around: with max 9 and min 0, up from 9 gives 0 and down from 0 gives 9.
      if (++value > maxValue) {
        value = minValue;
      }

      // The direction argument, 1 here and -1 below, tells listeners which arrow caused the
      // change.
      setValue(value, 1);
    }
    else if (view.equals(downButton)) {
      if (--value < minValue) {
        value = maxValue;
      }

      setValue(value, -1);
    }
  } // onClick


  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Only a Bundle made by onSaveInstanceState is unpacked. The value is restored with direction
    // 0, so listeners are not notified.
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      setValue(bundle.getInt(SAVE_STATE_VALUE), 0);
      super.onRestoreInstanceState(bundle.getParcelable(SAVE_STATE_PARENT));
    }
    else {
      super.onRestoreInstanceState(state);
    }
  } // onRestoreInstanceState


  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    // The parent's state is nested inside the Bundle so RelativeLayout's own saved state is kept.
    bundle.putParcelable(SAVE_STATE_PARENT, super.onSaveInstanceState());
    bundle.putInt(SAVE_STATE_VALUE, getValue());
    return bundle;
  } // onSaveInstanceState


  @SuppressWarnings("unused")
  public final void setMaxValue(int maxValue) {
    // If the current value now exceeds the new maximum, it is pulled down with direction 0,
    // without notifying listeners.
    this.maxValue = maxValue;
    if (value > this.maxValue) {
      setValue(this.maxValue, 0);
    }
  } // setMaxValue


  @SuppressWarnings("unused")
  public final void setMinValue(int minValue) {
    this.minValue = minValue;
    if (value < this.minValue) {
      setValue(this.minValue, 0);
    }
  } // setMinValue

  @SuppressWarnings("unused")
  public final void setValue(int value, int dir) {
    int oldValue = this.value;
    this.value = value;

    // Formatted with Locale.US so the digits stay ASCII whatever the device locale.
    valueText.setText(String.format(Locale.US, "%d", this.value));

    // Listeners fire only when the value actually changes and the call carries a direction.
    // Restores and clamps pass 0 and stay silent.
    if ((oldValue != value) && (dir != 0)) {
      for (UpDownListener listener : valueChangeListeners) {
        listener.onValueChanged(this, oldValue, value, dir);
      }
    }
  } // setValue

} // UpDownButton
