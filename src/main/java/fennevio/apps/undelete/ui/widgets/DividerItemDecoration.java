/*
 * Draws a divider drawable between the items of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves a gap before each item except adapter position 0. onDrawOver then paints
 * the divider into those gaps, using the orientation read from the same layout manager. Both
 * methods add nothing when the theme supplies no divider.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
	/**
	 * When set, onDrawOver also paints a divider above the item at adapter position 0, where
	 * getItemOffsets reserves no gap.
	 */
	private boolean drawFirst = false;
	/**
	 * When set, onDrawOver adds one more divider after the last attached child, outside any
	 * reserved gap.
	 */
	private boolean drawLast = false;
	private Drawable divider;

	public DividerItemDecoration( Context context, AttributeSet attrs )
	{
		// Reads the theme's listDivider attribute; divider stays null if the theme defines none,
		// which turns off both the offsets and the drawing.
		TypedArray a = context.obtainStyledAttributes( attrs, new int[] { android.R.attr.listDivider } );
		divider = a.getDrawable( 0 );
		a.recycle();
	}

	private int getOrientation( RecyclerView parent )
	{
		// Orientation is read only from a LinearLayoutManager, so any other layout manager throws
		// here on the first offset or draw pass.
		if( !( parent.getLayoutManager() instanceof LinearLayoutManager ) ) throw new IllegalStateException(
				"DividerItemDecoration can only be used with a LinearLayoutManager." );
		return( (LinearLayoutManager) parent.getLayoutManager() ).getOrientation();
	}

	@Override
	public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state )
	{
		super.getItemOffsets( outRect, view, parent, state );
		if( divider == null ) return;

		final int pos = parent.getChildAdapterPosition( view );

		// Position 0 gets no gap, and neither does NO_POSITION (-1), which RecyclerView returns
		// for a view that is being removed.
		if( pos < 1 ) return;

		final int orientation = getOrientation( parent );

		// The gap goes on the leading edge: the top in vertical lists and the left in horizontal
		// ones, sized by the drawable's intrinsic height or width.
		if( orientation == LinearLayoutManager.VERTICAL )
			outRect.top = divider.getIntrinsicHeight();
		else
			outRect.left = divider.getIntrinsicWidth();
	}

	@Override
	public void onDrawOver( Canvas c, RecyclerView parent, RecyclerView.State state )
	{
		if( divider == null )
		{
			super.onDrawOver( c, parent, state );
			return;
		}

		int left = 0, right = 0, top = 0, bottom = 0, size;
		final int orientation = getOrientation( parent );
		final int childCount = parent.getChildCount();

		if( orientation == LinearLayoutManager.VERTICAL )
		{
			size = divider.getIntrinsicHeight();
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
		}
		else
		{
			size = divider.getIntrinsicWidth();
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
		}

		// Children are walked by index; the one at adapter position 0 has no space above it and
		// is skipped unless drawFirst. Each divider fills the space reserved above its child.
		for( int i = 0; i < childCount; i++ )
		{
			final View child = parent.getChildAt( i );
			if( !drawFirst && parent.getChildAdapterPosition( child ) < 1 ) continue;
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			if( orientation == LinearLayoutManager.VERTICAL )
			{
				// The divider ends where the child's top margin begins; for example, size 2, child
				// top 100 and topMargin 4 give bounds from 94 to 96.
				top = child.getTop() - params.topMargin - size;
				bottom = top + size;
			}
			else
			{
				left = child.getLeft() - params.leftMargin - size;
				right = left + size;
			}
			divider.setBounds( left, top, right, bottom );
			divider.draw( c );
		}

		if( drawLast && childCount > 0 )
		{
			final View child = parent.getChildAt( childCount - 1 );
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			if( orientation == LinearLayoutManager.VERTICAL )
			{
				top = child.getBottom() + params.bottomMargin;
				bottom = top + size;
			}
			else
			{
				left = child.getRight() + params.rightMargin;
				right = left + size;
			}
			divider.setBounds( left, top, right, bottom );
			divider.draw( c );
		}
	}
}
