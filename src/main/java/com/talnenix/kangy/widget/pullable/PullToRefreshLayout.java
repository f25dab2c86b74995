/*
 * Turns vertical drags into offsets for a pull-down head and a pull-up footer around one Pullable
 * child. dispatchTouchEvent grows pullDownY or pullUpY with rising resistance and compares the
 * offset with refreshDist or loadmoreDist to switch between INIT and the release states. On
 * release it enters REFRESHING or LOADING, calls the listener and starts mBackRunnable to spring
 * back. onLayout stacks the head, content and footer, shifted by the offset. Only refreshFinish
 * and loadmoreFinish move the layout out of the busy states.
 */
package com.talnenix.kangy.widget.pullable;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenix.kangy.R;

/**
 * 下拉刷新、上拉加载更多的布局。唯一的子view是实现了Pullable的内容（PullableListView、PullableGridView），
 * 头部refresh_head和底部load_more由本布局加入。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// refreshFinish、loadmoreFinish的结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * INIT is idle. The RELEASE states mean the drag has passed its threshold. REFRESHING and
	 * LOADING wait for the caller. DONE shows a result while the bar springs back.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * Y of the previous touch event, so each move adds only its own change.
	 */
	private float lastY;
	// 下拉距离（>=0）和上拉距离（<=0）
	private float pullDownY, pullUpY;
	// 释放即可刷新、加载的距离：头部、底部可见部分的高度
	private float refreshDist, loadmoreDist;
	// 手指移动距离与界面移动距离之比，拉得越远越难拉
	private float ratio = 2;
	// 多点触控时忽略一次移动
	private int mEvents;
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	private View refreshView, pullView, refreshingView;
	private ImageView refreshStateImageView;
	private TextView refreshStateTextView;
	private View loadmoreView, pullUpView, loadingView;
	private ImageView loadStateImageView;
	private TextView loadStateTextView;
	private View pullableView;
	private Animation rotateAnimation, refreshingAnimation;
	/**
	 * Created on the thread that constructs the layout. It runs both the spring-back loop and the
	 * one-second result pause.
	 */
	private Handler mHandler = new Handler();

	// 松手后回弹到刷新、加载位置或原位
	private Runnable mBackRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick moves 8 px plus 5 times the tan of the pulled fraction of a quarter turn,
			// so long pulls return faster. At half the height, tan(pi/4) = 1 gives 13 px per tick.
			float speed = 8;
			if (getMeasuredHeight() > 0) {
				speed += 5 * (float) Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownY + Math.abs(pullUpY)));
			}
			// In a busy state the bar stops at the head or footer height; otherwise it returns to
			// 0.
			float targetDown = state == REFRESHING ? refreshDist : 0;
			float targetUp = state == LOADING ? -loadmoreDist : 0;
			if (pullDownY > targetDown) {
				pullDownY = Math.max(targetDown, pullDownY - speed);
			} else if (pullUpY < targetUp) {
				pullUpY = Math.min(targetUp, pullUpY + speed);
			}
			requestLayout();
			// Reposts every 5 ms until the target is reached. On arrival, DONE or a release state
			// resets to INIT, while a busy state is kept.
			if ((pullDownY > targetDown) || (pullUpY < targetUp)) {
				mHandler.postDelayed(this, 5);
			} else if (state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child from XML must be at index 0 and implement Pullable. The head is then inserted
		// before it and the footer added after it.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		addView(refreshView, 0);
		addView(loadmoreView);

		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	/**
	 * Removing any pending run first keeps only one spring-back loop going.
	 */
	private void hide() {
		mHandler.removeCallbacks(mBackRunnable);
		mHandler.post(mBackRunnable);
	}

	/**
	 * 刷新结束，显示结果，一秒后收起头部
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		// Any value other than SUCCEED is shown as a failure.
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		// The one-second pause applies only while the head is still visible; otherwise the bar
		// collapses at once.
		finish(pullDownY > 0);
	}

	/**
	 * 加载结束，显示结果，一秒后收起底部
	 */
	public void loadmoreFinish(int loadResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		// As with refreshing, the footer pauses only if it is still pulled up.
		finish(pullUpY < 0);
	}

	private void finish(boolean showResult) {
		if (showResult) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A later drag moves DONE back to INIT once the offset is at or under the
					// threshold; only from INIT can a new release state begin.
					changeState(DONE);
					hide();
				}
			}, 1000);
		} else {
			changeState(DONE);
			hide();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new press stops any spring-back in progress and clears both direction locks.
			lastY = ev.getY();
			mHandler.removeCallbacks(mBackRunnable);
			mEvents = 0;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next move then only resets mEvents to 0 and updates lastY, so the jump in getY
			// caused by the pointer change adds no offset.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				Pullable pullable = (Pullable) pullableView;
				// A head that is already out keeps following the finger even if the child has left
				// its top. Starting a new pull-down needs the child at its top, no direction lock
				// and no load in progress.
				if (pullDownY > 0 || (pullable.canPullDown() && canPullDown && state != LOADING)) {
					// The finger's change is divided by ratio and capped at the layout height;
					// with ratio 2, a 40 px move adds 20 px.
					pullDownY = Math.min(pullDownY + (ev.getY() - lastY) / ratio, getMeasuredHeight());
					// Pushing back past 0 clamps the offset to 0 and locks pull-down for the rest
					// of this press, so the same gesture can carry on into a pull-up.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
				} else if (pullUpY < 0 || (pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					pullUpY = Math.max(pullUpY + (ev.getY() - lastY) / ratio, -getMeasuredHeight());
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
				} else {
					canPullDown = true;
					canPullUp = true;
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			if (getMeasuredHeight() > 0) {
				// Resistance grows with the total offset: ratio is 2 at rest and 4 at half the
				// height (tan pi/4 = 1), and rises steeply toward the full height.
				ratio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))));
			}
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Going back to or under refreshDist from RELEASE_TO_REFRESH or DONE returns to
				// INIT. Reaching it from INIT arms the release.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 已经拉动时，子view不再响应点击和长按
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// The cutoff is 8 px of total offset; smaller pulls still reach the child
				// unchanged.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release state starts work. Letting go short of the threshold just springs
			// back.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// Also runs in the busy states, where mBackRunnable settles at the bar's height rather
			// than at 0.
			hide();
			break;
		default:
			break;
		}
		// Every event still goes on to the children, and returning true keeps the whole gesture
		// for this layout.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// the distances are the heights of the bars inside (a head stretches to the layout's height)
		refreshDist = ((ViewGroup) refreshView).getChildAt(0).getMeasuredHeight();
		loadmoreDist = ((ViewGroup) loadmoreView).getChildAt(0).getMeasuredHeight();
		// The summed offset shifts all three views. For example, pullDownY 120 puts the content's
		// top and the head's bottom edge at 120, so only the lowest 120 px of the head show.
		int offset = (int) (pullDownY + pullUpY);
		int contentBottom = offset + pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
		// The footer sits directly under the content and comes into view from below as pullUpY
		// goes negative.
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
				contentBottom + loadmoreView.getMeasuredHeight());
	}
}
