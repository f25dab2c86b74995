/*
 * List for a pull-to-refresh layout that allows a pull down only when its first row sits fully at
 * the top and a pull up only when its last row ends inside the view. The two static checks work on
 * any AbsListView, so the grid calls them as well.
 */
package com.talnenix.kangy.widget.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshLayout中的ListView：在顶部可下拉，在底部可上拉
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return atBottom(this);
	}

	/** 列表为空，或第一项完整显示在顶部（网格也用） */
	static boolean atTop(AbsListView v) {
		if (v.getCount() == 0) {
			return true;
		}
		// The child count check keeps getChildAt(0) from being read before layout. A first row
		// with a top of -1 is partly scrolled off, so the pull down is refused.
		return v.getFirstVisiblePosition() == 0 && v.getChildCount() > 0 && v.getChildAt(0).getTop() >= 0;
	}

	/** 列表为空，或最后一项完整显示在底部（网格也用） */
	static boolean atBottom(AbsListView v) {
		if (v.getCount() == 0) {
			return true;
		}
		if (v.getLastVisiblePosition() == v.getCount() - 1) {
			// Child indexes count from the first visible row. With rows 10 to 14 visible, row 14
			// is child 4.
			View last = v.getChildAt(v.getLastVisiblePosition() - v.getFirstVisiblePosition());
			return last != null && last.getBottom() <= v.getMeasuredHeight();
		}
		return false;
	}
}
