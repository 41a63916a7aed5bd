/*
 * Keeps a ViewPager of fragments and the action bar's navigation tabs in step. addTab stores a
 * TabInfo with the fragment class and its arguments as the tab's tag and appends the tab to the
 * action bar. Swiping the pager selects the matching tab, and selecting a tab moves the pager.
 * Fragments are created from TabInfo only when the pager asks for a position.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.belsanex.shared.activities.RoboActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
	implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	
	/**
	 * 
	 * @param activity Parent activity.
	 * @param pager ViewPager.
	 */
	public TabPagerAdapter(final RoboActionBarActivity activity,
						   final ViewPager pager) {
		super(activity.getSupportFragmentManager());
		
		this.context = activity;
        this.actionBar = activity.getSupportActionBar();
        this.viewPager = pager;
        // The adapter registers itself with the pager here, so the pager is wired up before any
        // tab is added.
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Holds tab information.
	 */
	static final class TabInfo {
		/**
		 * Constructor
		 * @param fragmentClass
		 * @param details
		 */
		public TabInfo(final Class<?> fragmentClass, final Bundle details) {
			this.fragmentClass = fragmentClass;
			this.arguments = details;
		}

		public final Class<?> fragmentClass;
		public final Bundle arguments;
	}

	/**
	 * Adds a tab.
	 * @param fragmentClass
	 * @param args
	 */
	public void addTab(final ActionBar.Tab tab,
					   final Class<?> fragmentClass,
					   final Bundle args) {
        final TabInfo info = new TabInfo(fragmentClass, args);
        tab.setTag(info);
        tab.setTabListener(this);
        this.tabs.add(info);
        this.actionBar.addTab(tab);
        // notifyDataSetChanged lets the pager see the new count; pager and tab indexes match
        // because both lists are appended together.
        this.notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return(this.tabs.size());
	}

	@Override
	public Fragment getItem(final int pos) {
		final TabInfo info = this.tabs.get(pos);
		// Fragment.instantiate creates the fragment by class name, so each fragment class needs a
		// public no-argument constructor.
		return Fragment.instantiate(this.context, info.fragmentClass.getName(), info.arguments);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {        
        this.actionBar.setSelectedNavigationItem(position);        
	}

	@Override
	public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		// The pager moves to the tab's position, then to the index whose TabInfo is the same
		// object as the tab's tag; for tabs added through addTab both give the same index.
		viewPager.setCurrentItem(tab.getPosition());
		
		final Object tag = tab.getTag();

		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i) == tag) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		
	}
	
	/**
	 * Tab page information.
	 */
	public final List<TabInfo> tabs = new ArrayList<TabInfo>();
	
	/**
	 * Parent activity.
	 */
	public final Context context;
	
	/**
	 * ActionBar.
	 */
	public final ActionBar actionBar;
	
	/**
	 * View pager.
	 */
	public final ViewPager viewPager;
}
