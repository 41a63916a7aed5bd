/*
 * Shows a football scoreboard whose numbers are image views, so each numeric setter ends in
 * setValue, which picks one drawable per digit. initView inflates the layout into this view,
 * caches the child views in two-element arrays and loads two twelve-entry drawable tables. It runs
 * from each constructor, so every setter can rely on those fields. setDisplayValues fans one call
 * out to the individual setters. setValue tells the arrays apart by identity, so callers must pass
 * the field arrays themselves.
 */
package com.belsanex.football.controls;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.football.R;

/**
 * A scoreboard that shows scores, time and game state with digit images.
 */
public class Scoreboard extends LinearLayout {

  /**
   * Each array holds two slots: setValue puts the ones digit in element 0 and the tens digit in
   * element 1.
   */
  public ImageView[] homeScoreViews, visitorScoreViews, timeMinuteViews, timeSecondViews, yardsToFirstViews,
      ballOnViews;

  /**
   * Both tables hold twelve drawables, with entries 0 to 9 as digits. In digitDrawables, entry 10
   * is shown for values of 100 or more and entry 11 for unset values. timeDigitDrawables serves
   * only the minute and second arrays.
   */
  public Drawable[] digitDrawables, timeDigitDrawables;
  public ImageView downView, quarterView, leftPossessionIcon, rightPossessionIcon;
  public TextView homeTeamLabel, visitorTeamLabel;
  /**
   * Zero-saturation filter shared by both possession icons to render the idle one in grey.
   */
  public ColorFilter greyFilter;
  /**
   * Last scores passed to the setters, kept as given even when the display cannot show them.
   */
  public int homeScore, visitorScore;

  public Scoreboard(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public Scoreboard(Context context) {
    super(context);
    initView(context);
  }

  /**
   * Inflating with this view as root attaches the layout and returns the root, so sbView is this
   * Scoreboard and the lookups below search its new children.
   */
  public final void initView(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View sbView = inflater.inflate(R.layout.scoreboard, this);

    homeTeamLabel = (TextView) sbView.findViewById(R.id.home_team);
    visitorTeamLabel = (TextView) sbView.findViewById(R.id.visitor_team);

    homeScoreViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.home_hundreds), (ImageView) sbView.findViewById(R.id.home_ten)};

    visitorScoreViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.visitor_hundreds),
        (ImageView) sbView.findViewById(R.id.visitor_ten)};

    timeSecondViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.time_seconds_left),
        (ImageView) sbView.findViewById(R.id.time_seconds_right)};

    timeMinuteViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.time_minutes_left),
        (ImageView) sbView.findViewById(R.id.time_minutes_right)};

    yardsToFirstViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.yards_to_first_left),
        (ImageView) sbView.findViewById(R.id.yards_to_first_right)};

    ballOnViews = new ImageView[]{
        (ImageView) sbView.findViewById(R.id.ball_on_ten),
        (ImageView) sbView.findViewById(R.id.ball_on_x)};

    downView = (ImageView) sbView.findViewById(R.id.down);
    quarterView = (ImageView) sbView.findViewById(R.id.quarter);
    leftPossessionIcon = (ImageView) sbView.findViewById(R.id.left_possession_icon);
    rightPossessionIcon = (ImageView) sbView.findViewById(R.id.right_possession_icon);

    // Saturation 0 removes all colour, so both icons start grey until setPossession colours one.
    ColorMatrix greyMatrix = new ColorMatrix();
    greyMatrix.setSaturation(0);
    greyFilter = new ColorMatrixColorFilter(greyMatrix);
    leftPossessionIcon.setColorFilter(greyFilter);
    rightPossessionIcon.setColorFilter(greyFilter);

    timeDigitDrawables = new Drawable[12];
    timeDigitDrawables[0] = getResources().getDrawable(R.drawable.d0);
    timeDigitDrawables[1] = getResources().getDrawable(R.drawable.d1);
    timeDigitDrawables[2] = getResources().getDrawable(R.drawable.d2);
    timeDigitDrawables[3] = getResources().getDrawable(R.drawable.d3);
    timeDigitDrawables[4] = getResources().getDrawable(R.drawable.d4);
    timeDigitDrawables[5] = getResources().getDrawable(R.drawable.d5);
    timeDigitDrawables[6] = getResources().getDrawable(R.drawable.d6);
    timeDigitDrawables[7] = getResources().getDrawable(R.drawable.d7);
    timeDigitDrawables[8] = getResources().getDrawable(R.drawable.d8);
    timeDigitDrawables[9] = getResources().getDrawable(R.drawable.d9);
    timeDigitDrawables[10] = getResources().getDrawable(R.drawable.da);
    timeDigitDrawables[11] = getResources().getDrawable(R.drawable.dd);

    digitDrawables = new Drawable[12];
    digitDrawables[0] = getResources().getDrawable(R.drawable.da0);
    digitDrawables[1] = getResources().getDrawable(R.drawable.da1);
    digitDrawables[2] = getResources().getDrawable(R.drawable.da2);
    digitDrawables[3] = getResources().getDrawable(R.drawable.da3);
    digitDrawables[4] = getResources().getDrawable(R.drawable.da4);
    digitDrawables[5] = getResources().getDrawable(R.drawable.da5);
    digitDrawables[6] = getResources().getDrawable(R.drawable.da6);
    digitDrawables[7] = getResources().getDrawable(R.drawable.da7);
    digitDrawables[8] = getResources().getDrawable(R.drawable.da8);
    digitDrawables[9] = getResources().getDrawable(R.drawable.da9);
    digitDrawables[10] = getResources().getDrawable(R.drawable.daa);
    digitDrawables[11] = getResources().getDrawable(R.drawable.daz);

    // Falls back to full width and content height when no parent has assigned layout params yet.
    ViewGroup.LayoutParams params = sbView.getLayoutParams();
    if (params == null) {
      params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }
    sbView.setLayoutParams(params);
  }

  public int getHomeScore() {
    return this.homeScore;
  }

  public int getVisitorScore() {
    return this.visitorScore;
  }

  /**
   * Values of 0 or below show entry 11 in both slots, through the ballOnViews check in setValue.
   */
  public void setBallOn(int ballOnYardline) {
    setValue(this.ballOnViews, ballOnYardline);
  }

  /**
   * Updates the scoreboard view with several pieces of relevant information at once.
   */
  public void setDisplayValues(
      int homeScore, int visitorScore, int timeRemaining, int yardsToFirst, int ballOn, int down, int quarter,
      boolean isHomePossessing, boolean clear_values) {
    // Scores, time and possession are always applied; only the four game-state values below depend
    // on clear_values.
    setHomeScore(homeScore);
    setVisitorScore(visitorScore);
    setTime(timeRemaining);
    setPossession(isHomePossessing);
    // Passing -1 sends each of these setters to entry 11, so clearing blanks down, yards to go,
    // ball position and quarter.
    if (clear_values) {
      setDown(-1);
      setYardsToFirst(-1);
      setBallOn(-1);
      setQuarter(-1);
    } else {
      setDown(down);
      setYardsToFirst(yardsToFirst);
      setBallOn(ballOn);
      setQuarter(quarter);
    }
  }

  public void setDown(int down) {
    // A down of 0 or below shows entry 11; otherwise only the last digit is shown, so 13 would
    // display 3.
    if (down <= 0) {
      this.downView.setImageDrawable(digitDrawables[11]);
    } else {
      this.downView.setImageDrawable(digitDrawables[down % 10]);
    }
  }

  public void setHomeScore(int score) {
    // Stored before display, so getHomeScore returns the raw value even when setValue shows entry
    // 10 for 100 or more.
    this.homeScore = score;
    setValue(this.homeScoreViews, score);
  }

  public void setHomeTeamName(String teamName) {
    // A null name becomes empty text rather than being passed to the label.
    if (teamName == null) {
      teamName = "";
    }
    this.homeTeamLabel.setText(teamName);
  }

  /**
   * Greys out the possession icon of the team that does not have the ball.
   * 
   * @param value true if the home team is in control, false otherwise.
   */
  public void setPossession(boolean value) {
    // true leaves the left icon in colour and greys the right one; false does the opposite. A null
    // filter removes the grey.
    ColorFilter left = value ? null : greyFilter;
    ColorFilter right = value ? greyFilter : null;
    leftPossessionIcon.setColorFilter(left);
    rightPossessionIcon.setColorFilter(right);
  }

  public void setQuarter(int quarter) {
    if (quarter <= 0) {
      this.quarterView.setImageDrawable(digitDrawables[11]);
    } else {
      this.quarterView.setImageDrawable(digitDrawables[quarter % 10]);
    }
  }

  public void setTime(int timeInSeconds) {
    // Splits seconds into minutes and seconds: 125 gives minutes 2 and seconds 5. Minutes of 100
    // or more, from 6000 seconds up, show entry 10 in both minute slots.
    if (timeInSeconds > -1) {
      this.setValue(this.timeMinuteViews, timeInSeconds / 60);
      this.setValue(this.timeSecondViews, timeInSeconds % 60);
    } else {
      // Negative times display as zero minutes and zero seconds.
      this.setValue(this.timeMinuteViews, 0);
      this.setValue(this.timeSecondViews, 0);
    }
  }

  /**
   * Writes a two-digit number into a pair of image views, choosing the drawable table and the
   * blank rules by which field array was passed.
   */
  public void setValue(ImageView[] imageViews, int value) {
    // Arrays compare by identity here, so this branch fires only for the yardsToFirstViews field
    // itself, showing entry 11 in both slots for 0 or below.
    if (imageViews.equals(yardsToFirstViews) && value <= 0) {
      imageViews[0].setImageDrawable(digitDrawables[11]);
      imageViews[1].setImageDrawable(digitDrawables[11]);
      return;
    }

    if (imageViews.equals(ballOnViews) && value <= 0) {
      imageViews[0].setImageDrawable(digitDrawables[11]);
      imageViews[1].setImageDrawable(digitDrawables[11]);
      return;
    }

    // Any other negative value loses its sign, so a score of -7 shows the digits 0 and 7.
    value = Math.abs(value);
    // Three-digit values do not fit two slots, so both slots show entry 10 and the value is
    // logged.
    if (value >= 100) {
      Log.i("Invalid value:", Integer.toString(value));
      imageViews[0].setImageDrawable(digitDrawables[10]);
      imageViews[1].setImageDrawable(digitDrawables[10]);
    } else {
      // The minute and second arrays use timeDigitDrawables; every other array uses
      // digitDrawables.
      Drawable[] drawables = (imageViews.equals(timeMinuteViews) || imageViews.equals(timeSecondViews)) ?
          timeDigitDrawables : digitDrawables;
      // For 47, element 0 gets 7 and element 1 gets 4; a value below 100 keeps value / 10 within 0
      // to 9.
      imageViews[0].setImageDrawable(drawables[value % 10]);
      imageViews[1].setImageDrawable(drawables[value / 10]);
    }
  }

  public void setVisitorScore(int score) {
    this.visitorScore = score;
    // Stored raw like the home score; the display follows the same setValue rules.
    setValue(this.visitorScoreViews, score);
  }

  public void setVisitorTeamName(String teamName) {
    // A null name becomes empty text rather than being passed to the label.
    if (teamName == null) {
      teamName = "";
    }
    this.visitorTeamLabel.setText(teamName);
  }

  public void setYardsToFirst(int yards) {
    // Yards of 0 or below show entry 11 in both slots instead of digits.
    setValue(yardsToFirstViews, yards);
  }
}
