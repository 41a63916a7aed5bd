/*
 * Builds the rows of a games list: each Game in the public items list is drawn into a recycled row
 * showing team names, scores, logos, start time, win/lose marks and a status line. getView creates
 * or reuses a row and caches its child views in a ViewHolder stored as the row's tag. It then
 * writes every field from the Game, clearing the ones a game lacks, so a recycled row never keeps
 * values from an earlier game. Colors, logo size, the image loader and a private date formatter
 * are prepared once in the constructor and shared by all rows.
 */
package app.adapters;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.helper.AndroidHelper;
import app.helper.TimeZoneUtils;
import app.core.models.Game;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belsanex.shared.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Callers fill the public items list directly; getCount, getItem and getView all read it by
 * position, so positions must stay below its size.
 */
public class GamesListAdapter extends BaseAdapter {
	public GamesListAdapter(@NonNull final Activity activity) {
		this.activity = activity;
		// The ImageLoader comes from the activity's RoboGuice injector, so every row of this
		// adapter shares one loader instance.
		this.imageLoader = RoboGuice.getInjector(activity).getInstance(ImageLoader.class);
		
		// Initialize colors.

		this.winColor = ContextCompat.getColor(activity, android.R.color.holo_green_dark);
		// Colors are resolved once rather than per row; loseColor tints both the lose symbol and
		// the needs-finalize status.
		this.loseColor = ContextCompat.getColor(activity, android.R.color.holo_red_dark);
		this.pendingColor = ContextCompat.getColor(activity, android.R.color.holo_orange_dark);

		// logoSize is in pixels for the current screen density and is sent as both the width and
		// the height of each logo request.
		this.logoSize = activity.getResources().getDimensionPixelSize(R.dimen.logo_size);
	
		items = new ArrayList<>();
		// The shared format is cloned because getView calls setTimeZone on it for every row, and
		// doing that on the shared AndroidHelper instance would change the zone for every other
		// user of it.
		dateFormat = (DateFormat)AndroidHelper.dateTimeFormat.clone();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// Row ids are just positions, so an id does not follow a game when items are inserted,
		// removed or reordered.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View view,
						final ViewGroup parent) {
		final View rowView;
		ViewHolder holder;
		
		// A null view means nothing can be recycled, so the layout is inflated and its children
		// looked up once into a ViewHolder; otherwise the holder is read back from the recycled
		// row's tag.
		if (view == null) {
			final LayoutInflater layoutInflater = this.activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.games_list_item, parent, false);
			holder = new ViewHolder();
			holder.awayTeamName = (TextView)rowView.findViewById(R.id.text_away_team_name);
			holder.homeTeamName = (TextView)rowView.findViewById(R.id.text_home_team_name);
			holder.awayScores = (TextView)rowView.findViewById(R.id.text_away_scores);
			holder.homeScores = (TextView)rowView.findViewById(R.id.text_home_scores);
			holder.awayResultSymbol = (TextView)rowView.findViewById(R.id.text_away_lose_win_symbol);
			holder.homeResultSymbol = (TextView)rowView.findViewById(R.id.text_home_lose_win_symbol);
			holder.awayLogo = (NetworkImageView)rowView.findViewById(R.id.away_team_logo);
			holder.homeLogo = (NetworkImageView)rowView.findViewById(R.id.home_team_logo);
			holder.dateText = (TextView)rowView.findViewById(android.R.id.text1);
			holder.versusText = (TextView)rowView.findViewById(R.id.text_versus_symbol);
			holder.statusText = (TextView)rowView.findViewById(R.id.text_team_status);

			// This layout may lack logo views, so the placeholder is set only when both exist; it
			// shows while an image loads and when a load fails.
			if (holder.homeLogo != null &&
				holder.awayLogo != null) {
				holder.homeLogo.setDefaultImageResId(R.drawable.no_img);
				holder.homeLogo.setErrorImageResId(R.drawable.no_img);
				holder.awayLogo.setDefaultImageResId(R.drawable.no_img);
				holder.awayLogo.setErrorImageResId(R.drawable.no_img);
			}
			
			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = (ViewHolder)rowView.getTag();
		}
		
		final Game item = items.get(position);
		
		// set date.

		dateFormat.setTimeZone(TimeZoneUtils.findTimeZone(item.timeZoneId));
		
		// The formatter is switched to the game's own time zone just before formatting, so each
		// start time appears in its game's zone.
		holder.dateText.setText(dateFormat.format(item.startTime));

		// Without a versus view the home name carries the separator itself, e.g. home team Tigers
		// becomes "@ Tigers"; with one, the plain name is shown.
		final String versusLabel = (holder.versusText == null ? "@ " : "") + item.homeTeamName;

		holder.homeTeamName.setText(versusLabel);
		holder.awayTeamName.setText(item.awayTeamName);
		
		// The scores box should only be filled in if the game has been started.

		holder.awayScores.setText(item.isStarted ? Integer.toString(item.awayScore) : null);
		// Setting null for games not yet started empties both score boxes, which also clears
		// scores left in a recycled row.
		holder.homeScores.setText(item.isStarted ? Integer.toString(item.homeScore) : null);
		
		if (holder.homeLogo != null &&
			holder.awayLogo != null) {
			// Each logo URL gets width and height query parameters equal to logoSize; with
			// logoSize 96, a path ending in logo.png becomes logo.png?width=96&height=96.
			final Uri homeLogoUri = Uri.parse(item.homeLogoUrl);
			final Uri homeFinalUri =
				homeLogoUri.buildUpon()
						   .appendQueryParameter("width", Integer.toString(this.logoSize))
						   .appendQueryParameter("height", Integer.toString(this.logoSize))
						   .build();
			holder.homeLogo.setImageUrl(homeFinalUri.toString(), this.imageLoader);

			final Uri awayLogoUri = Uri.parse(item.awayLogoUrl);
			final Uri awayFinalUri =
				awayLogoUri.buildUpon()
						   .appendQueryParameter("width", Integer.toString(this.logoSize))
						   .appendQueryParameter("height", Integer.toString(this.logoSize))
						   .build();
			holder.awayLogo.setImageUrl(awayFinalUri.toString(), this.imageLoader);			
		}
		
		// Handle win/lose symbols.

		if (item.isComplete) {
			// winLoseSymbol is only a temporary alias used to apply a color span to whichever
			// symbol was just created.
			SpannableString winLoseSymbol;
			// away team should display something.
			SpannableString awayWinLoseSymbol = new SpannableString("");
			// home team should display something.
			SpannableString homeWinLoseSymbol = new SpannableString("");
									
			// Example: away 5, home 3 gives the away side the win symbol in winColor and the home
			// side the lose symbol in loseColor; a tie such as 4 to 4 matches neither block and
			// leaves both blank.
			if (item.awayScore > item.homeScore) {
				// away team.
				awayWinLoseSymbol = new SpannableString(this.activity.getString(R.string.def_win_symbol));
				winLoseSymbol = awayWinLoseSymbol;
				winLoseSymbol.setSpan(new ForegroundColorSpan(this.winColor), 0, winLoseSymbol.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// home team.
				homeWinLoseSymbol = new SpannableString(this.activity.getString(R.string.def_lose_symbol));
				winLoseSymbol = homeWinLoseSymbol;
				winLoseSymbol.setSpan(new ForegroundColorSpan(this.loseColor), 0, winLoseSymbol.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			if (item.homeScore > item.awayScore) {
				// away team.
				awayWinLoseSymbol = new SpannableString(this.activity.getString(R.string.def_lose_symbol));
				winLoseSymbol = awayWinLoseSymbol;
				winLoseSymbol.setSpan(new ForegroundColorSpan(this.loseColor), 0, winLoseSymbol.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);		
				// home team.
				homeWinLoseSymbol = new SpannableString(this.activity.getString(R.string.def_win_symbol));
				winLoseSymbol = homeWinLoseSymbol;
				winLoseSymbol.setSpan(new ForegroundColorSpan(this.winColor), 0, winLoseSymbol.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			// Set values.
			
			holder.awayResultSymbol.setText(awayWinLoseSymbol);
			holder.homeResultSymbol.setText(homeWinLoseSymbol);
		} else {
			// Games not complete get no result marks; clearing here removes marks left in a
			// recycled row.
			holder.awayResultSymbol.setText("");
			holder.homeResultSymbol.setText("");
		}

		// Handle the finalize flag.

		SpannableString statusSpan = null;

		// needsFinalize is checked first, so a game needing both finalize and sync shows only the
		// finalize message; with neither flag the status view is set to GONE and takes no space.
		if (item.needsFinalize) {
			statusSpan = new SpannableString(this.activity.getString(R.string.game_needs_finalized));
			statusSpan.setSpan(new ForegroundColorSpan(this.loseColor), 0, statusSpan.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else if (item.needsSync) {
			statusSpan = new SpannableString(this.activity.getString(R.string.game_needs_sync));
			statusSpan.setSpan(new ForegroundColorSpan(this.pendingColor), 0, statusSpan.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		if (statusSpan != null) {
			holder.statusText.setText(statusSpan);
			holder.statusText.setVisibility(View.VISIBLE);
		} else {
			holder.statusText.setVisibility(View.GONE);
		}
		
		return rowView;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * ViewHolder for this adapter.
	 */
	private static class ViewHolder {
		/**
		 * Away team name.
		 */
		public TextView awayTeamName;
		
		/**
		 * Home team name.
		 */
		public TextView homeTeamName;
		
		/**
		 * Away score.
		 */
		public TextView awayScores;
		
		/**
		 * Home scores.
		 */
		public TextView homeScores;
		
		/**
		 * Away result symbol.
		 */
		public TextView awayResultSymbol;
		
		/**
		 * Home result symbol.
		 */
		public TextView homeResultSymbol;
		
		/**
		 * Away logo.
		 */
		public NetworkImageView awayLogo;
		
		/**
		 * Home logo.
		 */
		public NetworkImageView homeLogo;
		
		/**
		 * Game date.
		 */
		public TextView dateText;

		/**
		 * "vs"
		 */
		public TextView versusText;

		/**
		 * Game status.
		 */
		public TextView statusText;
	}
	
	/**
	 * Adapter items.
	 */
	@NonNull
	public final List<Game> items;
	
	/**
	 * Activity.
	 */
	@NonNull
	public final Activity activity;
	
	/**
	 * Image loader.
	 */
	public final ImageLoader imageLoader;	

	/**
	 * Color used for wins.
	 */
	@ColorInt
	public final int winColor;
	
	/**
	 * Color used for losses.
	 */
	@ColorInt
	public final int loseColor;
	
	/**
	 * Color used for pending items.
	 */
	@ColorInt
	public final int pendingColor;
	
	/**
	 * Logo size.
	 */
	public final int logoSize;
	
	/**
	 * Formats the date shown in the games list.
	 */
	@NonNull
	public final DateFormat dateFormat;
}
