// Stand-in for the PullRefreshLayout library (com.baoyz.widget.PullRefreshLayout): holds one
// scrolling child; dragging down while the child is at its top further than a threshold starts a
// refresh and calls the listener's onRefresh. setRefreshing shows or hides a spinner at the top.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {
	private static final int REFRESH_DISTANCE_DP = 64;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ProgressBar indicator;
	private final int touchSlop;
	private final int refreshDistance;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicator = new ProgressBar(context);
		indicator.setIndeterminate(true);
		indicator.setVisibility(View.GONE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the inflated child so it draws above the list.
		addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	private View getTarget() {
		return getChildCount() > 0 && getChildAt(0) != indicator ? getChildAt(0) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (refreshing || target == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View target = getTarget();
		if (refreshing || target == null) {
			return false;
		}
		float pulled = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			target.setTranslationY(Math.max(0, pulled / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The content jumps straight back here and stays in place while refreshing, unlike the
			// library, which animates it back and, on a refresh, holds it lowered under the
			// spinner until setRefreshing(false).
			target.setTranslationY(0);
			dragging = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled > refreshDistance) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			return true;
		}
		return false;
	}
}
