/*
 * Grid for a pull-to-refresh layout that allows a pull down only at its top and a pull up only at
 * its bottom, reusing the list view's static position checks.
 */
package com.talnenix.kangy.widget.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * PullToRefreshLayout中的GridView：在顶部可下拉，在底部可上拉
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.atBottom(this);
	}
}
