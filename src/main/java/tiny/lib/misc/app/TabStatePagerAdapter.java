/*
 * Backs a ViewPager through a FragmentStatePagerAdapter with fragments and titles kept in parallel
 * lists, titles stored as given including null. A non-null HeaderView is linked both ways: header
 * taps move the pager, and pager scrolls and selections update the header. getPageTitle falls back
 * to the superclass for a null or out-of-range title.
 */
package tiny.lib.misc.app;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import tiny.lib.misc.app.view.HeaderView;

public class TabStatePagerAdapter extends FragmentStatePagerAdapter implements
		ViewPager.OnPageChangeListener, HeaderView.HeaderClickListener
{
	private HeaderView headerListener;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private final ArrayList<CharSequence> titles = new ArrayList<>();
	private ViewPager viewPager;
	
	public TabStatePagerAdapter(FragmentManager supportFragmentManager,
			Context context, ViewPager viewPager, @Nullable HeaderView headerView)
	{
		super(supportFragmentManager);

		this.viewPager = viewPager;
		this.headerListener = headerView;
		
		// Registers as page listener only when a header is given.
		if (headerListener != null)
		{	
			headerListener.setOnHeaderClickListener(this);
			viewPager.addOnPageChangeListener(this);
		}
	}


	public Fragment addFragment(Fragment fragment)
	{
		// Adds the page without a title, so no header entry is created.
		return addFragment(fragment, null);
	}


	public Fragment addFragment(Fragment fragment, @Nullable CharSequence title)
	{
		fragments.add(fragment);

		// Header entries exist only for titled pages.
		if (headerListener != null && title != null) {
			headerListener.addHeader(0, title);
		}

		// Null is kept here; getPageTitle maps it to the superclass default.
		titles.add(title);
		notifyDataSetChanged();
		return fragment;
	}
	
	
	@Override
	public void onHeaderReselected(int position)
	{
		// do nothing
	}

	@Override
	public void onHeaderSelected(int position)
	{
		// Header tap moves the pager; onPageSelected then updates the header.
		viewPager.setCurrentItem(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Bounds are checked, so any position yields a stored title or the superclass default.
		CharSequence title = position >= 0 &&
				position < titles.size() ? titles.get(position) : null;

		return title == null ? super.getPageTitle(position) : title;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (pageChangeListener !=null)
			pageChangeListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		// Header first, then the extra listener if one is set.
		if (headerListener != null)
			headerListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		
		if (pageChangeListener != null)
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);	
		
	}

	@Override
	public void onPageSelected(int position)
	{
		if (headerListener != null)
			headerListener.setDisplayedPage(position);
		
		if (pageChangeListener != null)
			pageChangeListener.onPageSelected(position);	
	}
}
