/*
 * Backs a ViewPager with fragments added at runtime, kept in a fragment list and a parallel title
 * list. When a HeaderView is given, the adapter links the two: header taps move the pager, and
 * pager scrolls and page selections are passed back to the header so it tracks the visible page.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import tiny.lib.misc.app.view.HeaderView;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
		HeaderView.HeaderClickListener {
	/**
	 * Same index in both lists; addFragment appends to each together.
	 */
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	private final ArrayList<CharSequence> titles = new ArrayList<>();
	private Context context;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private ViewPager viewPager;
	private HeaderView headerListener;

	public TabPagerAdapter(FragmentActivity activity, ViewPager pager, @Nullable HeaderView header) {
		this(activity.getSupportFragmentManager(), activity, pager, header);
	}

	public TabPagerAdapter(FragmentManager supportFragmentManager, Context context, 
		ViewPager viewPager, @Nullable HeaderView header) {

		super(supportFragmentManager);
		this.viewPager = viewPager;
		this.headerListener = header;
		this.context = context;

		// The adapter registers itself as the pager's page listener only when a header exists.
		if (headerListener != null) {
			headerListener.setOnHeaderClickListener(this);
			viewPager.addOnPageChangeListener(this);
		}
	}
	
	public Fragment addFragment(Class<? extends Fragment> fragment, 
			@Nullable Bundle args, @Nullable CharSequence tabTitle) {
		// Creates the fragment by class name with the given arguments through
		// Fragment.instantiate.
		return addFragment(Fragment.instantiate(context, fragment.getName(), args), tabTitle);
	}

	public Fragment addFragment(Fragment fragment, @Nullable CharSequence title) {
		fragments.add(fragment);
		// Null titles are stored as an empty string, so getPageTitle returns empty text for them.
		titles.add(title == null ? "" : title);
		// Only non-null titles reach the header, so header entries can be fewer than pages.
		if (headerListener != null && title != null) {
			headerListener.addHeader(0, title);
		}
		// Tells the pager its count changed so the new page is picked up.
		notifyDataSetChanged();
		return fragment;
	}
	
	@Override
	public void onHeaderReselected(int position) {
		// do nothing
		
	}

	@Override
	public void onHeaderSelected(int position) {
		// The pager then calls onPageSelected, which updates the header's displayed page.
		viewPager.setCurrentItem(position);	
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	
		// The header is updated before the extra listener, if any.
		if (headerListener != null) {
			headerListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (headerListener != null) {
			headerListener.setDisplayedPage(position);
		}

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

}
