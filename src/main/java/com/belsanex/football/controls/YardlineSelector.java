/*
 * Lets the user pick where a play ends on a drawn field and shows start, end and gain text. The
 * YardlineSelectorBar holds positions as left-to-right indexes from 0 to its max. The getters and
 * setters here convert them to yardlines measured in the offense's direction, using the
 * leftToRight flag that updateDirection derives from the injected GameState. Progress changes from
 * the bar, the invert button and the setters reach onProgressChanged, which refreshes the labels
 * and reports the end yardline and gain to the listener. configure sets the field size first
 * because the conversions mirror against the bar's max.
 */
package com.belsanex.football.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import football.util.text.format.YardlineTextFormatter;
import com.belsanex.football.R;
import com.belsanex.football.data.GameState;
import com.belsanex.football.data.Play;
import com.belsanex.shared.Data.TeamSeason;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * a simple seek bar for selecting and displaying yardline input for a play
 */
public final class YardlineSelector extends LinearLayout implements View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {

  /**
   * Interface definition for a callback to be invoked by YardlineSelector when the selector is changed.
   */
  public static interface YardlineEndListener {
    /**
     * Receives the offense-relative end yardline and the gain, which is end minus start; fromUser
     * is false for the programmatic setters.
     */
    public void onYardlineEndChanged(
        YardlineSelector view, int newEnd, int newGain, boolean fromUser);
  }

  /**
   * Format strings filled by updateLabels; endFormat is swapped by the selection mode.
   */
  public String startFormat;
  public String endFormat;
  public String gainFormat;

  public YardlineSelectorBar selectorBar;
  public TextView startLabel;
  public TextView endLabel;
  public TextView gainLabel;
  public YardlineEndListener yardlineChangeListener;

  /**
   * Injected by RoboGuice in setup except in the layout editor, where it stays null.
   */
  @Inject
  public GameState gameState;

  public YardlineSelector(Context context) {
    super(context);
    setup(context);
  }

  public YardlineSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  private void setSelectionMode(int mode) {
    // The bar receives the mode before it is checked, so an unknown mode is still stored there and
    // only logged here. Mode 0 shows start and gain; mode 1 hides them and uses a different end
    // format.
    this.selectorBar.setSelectionMode(mode);
    if (mode == 0) {
      this.endFormat = getResources().getString(R.string.yards_end_format);
      this.startLabel.setVisibility(View.VISIBLE);
      this.gainLabel.setVisibility(View.VISIBLE);
    } else if (mode == 1) {
      this.endFormat = getResources().getString(R.string.yds_zero_format);
      this.startLabel.setVisibility(View.GONE);
      this.gainLabel.setVisibility(View.GONE);
    } else {
      Log.e("ds.fb.YardlineSelector", "Unknown yardline selector mode: " + mode);
    }
  }

  private void setup(Context context) {
    if (!this.isInEditMode()) {
      RoboGuice.getInjector(context).injectMembers(this);
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.yardline_selector, this);

    this.startFormat = getResources().getString(R.string.yards_start_format);
    this.endFormat = getResources().getString(R.string.yards_end_format);
    this.gainFormat = getResources().getString(R.string.gain_format);

    ImageButton minusButton = (ImageButton) findViewById(R.id.yardline_minus);
    ImageButton plusButton = (ImageButton) findViewById(R.id.yardline_plus);
    Button invertButton = (Button) findViewById(R.id.yardline_invert);
    this.startLabel = (TextView) findViewById(R.id.start_yardline);
    this.endLabel = (TextView) findViewById(R.id.end_yardline);
    this.gainLabel = (TextView) findViewById(R.id.gain_value);

    minusButton.setOnClickListener(this);
    plusButton.setOnClickListener(this);
    invertButton.setOnClickListener(this);

    // In edit mode selectorBar stays null, so the getters fall back to 50 and 100 and updateLabels
    // writes placeholder text.
    if (!this.isInEditMode()) {
      this.selectorBar = (YardlineSelectorBar) findViewById(R.id.yardline_selector_seek);
      this.selectorBar.setOnSeekBarChangeListener(this);
      this.selectorBar.setProgress(0);
    }

    updateLabels();
  }

  public void configure(int maxYardline, int startYardline, int endYardline, int mode) {
    // Max is set first because setStartYardline and setEndYardline mirror their argument against
    // it. Each of those setters refreshes direction before converting and notifies the listener
    // with fromUser false.
    this.selectorBar.setMax(maxYardline);
    setSelectionMode(mode);
    updateDirection();
    setStartYardline(startYardline);
    setEndYardline(endYardline);
  }

  public boolean isEndAtZero() {
    return getEndYardline() == 0;
  }

  public void updateDirection() {
    // The possessing team is the active play's, or the game's offense when no play is active; the
    // bar runs left to right when that team is the left team. Without a GameState the previous
    // direction is kept.
    if (this.gameState != null) {
      Play play = this.gameState.activePlay;
      TeamSeason possessingTeam = null;
      if (play == null) {
        possessingTeam = this.gameState.getOffense();
      } else {
        possessingTeam = play.getPossessingTeam();
      }
      this.selectorBar.setLeftToRight(possessingTeam.equals(this.gameState.getLeftTeam()));
    }
  }

  /** Updates the text field labels from the current yardage values. */
  public final void updateLabels() {
    int fieldSize = getFieldSize();
    int startYardage = getStartYardline();
    int endYardage = getEndYardline();
    int gain = getGain();

    if (this.isInEditMode()) {
      this.startLabel.setText(String.format(this.startFormat, "TM1 50"));
      this.endLabel.setText(String.format(this.endFormat, "TM2 0"));
      this.gainLabel.setText(String.format(this.gainFormat, 50));
    } else {
      // Uses the same offense rule as updateDirection, so the label team names match the direction
      // used for the numbers.
      TeamSeason offense =
          (this.gameState.activePlay == null) ? this.gameState.getOffense()
              : this.gameState.activePlay.getPossessingTeam();
      TeamSeason defense = this.gameState.getOtherTeam(offense);

      // The bar labels its left end with the left team and its right end with the right team,
      // whichever way the offense runs.
      this.selectorBar.setHomeTeamAcronym(this.gameState.getLeftTeam().team.teamAcronym);
      this.selectorBar.setAwayTeamAcronym(this.gameState.getRightTeam().team.teamAcronym);

      this.startLabel.setText(String.format(
          this.startFormat,
          YardlineTextFormatter.format(
              startYardage,
              fieldSize,
              offense.team.teamAcronym,
              defense.team.teamAcronym)));

      this.endLabel.setText(String.format(
          this.endFormat,
          YardlineTextFormatter.format(
              endYardage,
              fieldSize,
              offense.team.teamAcronym,
              defense.team.teamAcronym)));

      this.gainLabel.setText(String.format(this.gainFormat, gain));
    }
  }

  /** @return The end yardline, measured in the direction the offense is moving. */
  public int getEndYardline() {
    // Converts left-to-right progress to an offense-relative yardline: with max 100 and progress
    // 30, a right-to-left drive ends at 70. Before the bar exists it returns 50.
    if (this.selectorBar == null) {
      return 50;
    } else if (this.selectorBar.isLeftToRight()) {
      return this.selectorBar.getProgress();
    } else {
      return this.selectorBar.getMax() - this.selectorBar.getProgress();
    }
  }

  /** @return The field size currently in use. */
  public int getFieldSize() {
    // Without a bar the size falls back to 100, matching the bar's own default max.
    if (this.selectorBar == null) {
      return 100;
    } else {
      return this.selectorBar.getMax();
    }
  }

  /** @return The calculated gain, factoring possession and direction of travel. */
  public int getGain() {
    // Both ends use the same direction, so start 20 and end 35 give 15 and a loss comes out
    // negative. Without a bar both are 50, giving 0.
    return this.getEndYardline() - this.getStartYardline();
  }

  /** @return The start yardline, measured in the direction the offense is moving. */
  public int getStartYardline() {
    // The bar stores the start as a left-to-right index, so it is mirrored against max for
    // right-to-left drives, as the end is.
    if (this.selectorBar == null) {
      return 50;
    } else if (this.selectorBar.isLeftToRight()) {
      return this.selectorBar.getStartYardline();
    } else {
      return this.selectorBar.getMax() - this.selectorBar.getStartYardline();
    }
  }

  public boolean isEndAtFieldSize() {
    // True when the offense-relative end reaches the far end of the field.
    return getEndYardline() == getFieldSize();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.yardline_minus: {
        // SeekBar keeps progress within 0 to max, so a step past either end has no effect.
        this.selectorBar.setProgress(this.selectorBar.getProgress() - 1);
        break;
      }

      case R.id.yardline_plus: {
        this.selectorBar.setProgress(this.selectorBar.getProgress() + 1);
        break;

      }

      case R.id.yardline_invert:
        // Makes the current right team the left team, then reflects both bar positions. If
        // updateDirection then flips the direction, the offense-relative values stay put: at max
        // 100, progress 30 left to right ends at 30, and after mirroring progress 70 right to left
        // still ends at 30.
        if (this.gameState != null) {
          TeamSeason offense = this.gameState.getRightTeam();
          this.gameState.setLeftTeam(offense);
        }

        this.selectorBar.mirrorSides();
        updateDirection();
        // Called directly so labels and listener update even when the mirrored progress equals the
        // old value, such as 50 of 100.
        onProgressChanged(selectorBar, selectorBar.getProgress(), true);
        break;

      default:
        break;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Labels are rebuilt from the bar before the listener, if one is set, receives the new end and
    // gain.
    updateLabels();
    if (this.yardlineChangeListener != null)
      yardlineChangeListener.onYardlineEndChanged(this, getEndYardline(), getGain(), fromUser);
  }

  /**
   * Touch start and stop need no handling; the seek bar listener interface requires both methods.
   */
  public void onStartTrackingTouch(SeekBar seekBar) {}

  public void onStopTrackingTouch(SeekBar seekBar) {}

  public void setEndYardline(int yardline) {
    // Direction is refreshed first so the conversion uses current possession: at max 100, yardline
    // 25 on a right-to-left drive becomes progress 75.
    updateDirection();
    this.selectorBar
        .setProgress((this.selectorBar.isLeftToRight()) ? yardline : this.selectorBar.getMax() - yardline);
    // Called directly so labels and listener update even when setProgress leaves the value
    // unchanged.
    onProgressChanged(this.selectorBar, this.selectorBar.getProgress(), false);
  }

  public void setFieldSize(int fieldSize) {
    // SeekBar clamps progress into the new range, and the refresh reports the resulting end and
    // gain.
    this.selectorBar.setMax(fieldSize);
    onProgressChanged(this.selectorBar, this.selectorBar.getProgress(), false);
  }

  /**
   * Sets the callback to be invoked when the endpoint of the selector bar is moved.
   */
  public void setOnYardlineSelectorChangeListener(YardlineEndListener listener) {
    this.yardlineChangeListener = listener;
  }

  public void setStartYardline(int yardline) {
    // The bar has no callback for its start marker, so the refresh below is how labels, gain and
    // listener learn of the change.
    updateDirection();
    this.selectorBar.setStartYardline(
        (this.selectorBar.isLeftToRight()) ? yardline : this.selectorBar.getMax() - yardline);
    onProgressChanged(this.selectorBar, this.selectorBar.getProgress(), false);
  }
}
