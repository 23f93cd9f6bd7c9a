/*
 * Stand-in for the pinned-header list widget the app was written against, which no registry
 * serves. It is a ListView that draws a header view over its top edge, over the header part of the
 * rows that start a section, showing the name of the section of the first visible row, as the
 * adapter tells it through SectionIndexer.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class AmazingListView extends ListView {

	private View mHeaderView;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderView.layout(0, 0, r - l, mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		String section = getCurrentSection();
		if (mHeaderView != null && section != null) {
			if (mHeaderView instanceof TextView) {
				((TextView) mHeaderView).setText(section);
			}
			// The next section's first row pushes the pinned header up as its own header comes
			// to the top.
			SectionIndexer indexer = (SectionIndexer) getAdapter();
			int next = getFirstVisiblePosition() + 1;
			int top = 0;
			if (getChildCount() > 1 && indexer.getPositionForSection(indexer.getSectionForPosition(next)) == next) {
				top = Math.min(0, getChildAt(1).getTop() - mHeaderView.getHeight());
			}
			canvas.save();
			canvas.translate(0, top);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}

	/**
	 * The name of the first visible row's section, or null when the adapter has none.
	 */
	public String getCurrentSection() {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof SectionIndexer) || adapter.getCount() == 0) {
			return null;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		int section = indexer.getSectionForPosition(Math.max(getFirstVisiblePosition(), 0));
		return section >= 0 && section < sections.length ? sections[section].toString() : null;
	}
}
