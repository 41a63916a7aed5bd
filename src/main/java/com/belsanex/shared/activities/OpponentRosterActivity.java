/*
 * Hosts the opponent roster screen. After the base setup it records the screen name for metrics
 * and sets the action bar to a roster title with up navigation. On first creation it adds a
 * PlayersFragment that receives the caller's "team_season" extra.
 */
package com.belsanex.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.belsanex.shared.R;
import com.belsanex.shared.fragments.PlayersFragment;

public class OpponentRosterActivity extends StatwareBaseActivity
{
  public static final String TAG = "ds.OpponentRosterActivity";


  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    sendScreenViewToMetrics(TAG);

    ActionBar ab = getSupportActionBar();
    if (ab != null)
    {
      ab.setTitle(getString(R.string.mnu_main_roster));
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeButtonEnabled(true);
    }

    // The fragment is added only on a fresh start. After recreation the fragment manager restores
    // the existing one, and adding it again would stack a second copy.
    if (savedInstanceState == null)
    {
      // Create new fragments to add
      final Bundle args = new Bundle();
      // The extra is forwarded as is, so a missing extra puts null under the key.
      args.putString("team_season", getIntent().getStringExtra("team_season"));
      Fragment newFrag = new PlayersFragment();
      newFrag.setArguments(args);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, newFrag).commit();
    }
  }


  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    switch (item.getItemId())
    {
      // Up just closes the screen, and every other item is reported as unhandled.
      case android.R.id.home:
        finish();
        return true;
    }

    return false;
  }
}
