package tiny.lib.misc.app.view;

/**
 * A row of page headers kept in step with a pager.
 */
public interface HeaderView {

	void setOnHeaderClickListener(HeaderClickListener listener);

	void addHeader(int position, CharSequence title);

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void setDisplayedPage(int position);

	interface HeaderClickListener {
		void onHeaderSelected(int position);

		void onHeaderReselected(int position);
	}
}
