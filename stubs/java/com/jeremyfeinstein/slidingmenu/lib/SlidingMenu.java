// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a layout
// that takes over an activity's content view and lays a menu, inflated from a layout, over it from
// the side set by setMode, with a shadow at its edge and the content dimmed behind it. showMenu shows
// it and showContent hides it; a tap on the dimmed content hides it too and, in TOUCHMODE_FULLSCREEN,
// a swipe over the content towards the menu's side shows it. No animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final View dim;
	private final View shadow;
	private final LinearLayout behind;
	private View menu;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_NONE;
	private int behindWidth = LayoutParams.WRAP_CONTENT;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		dim = new View(context);
		dim.setBackgroundColor(Color.BLACK);
		dim.setAlpha(0f);
		dim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showContent();
			}
		});
		shadow = new View(context);
		shadow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind = new LinearLayout(context);
		// Touches on the menu's empty parts stay in the menu.
		behind.setClickable(true);
		dim.setVisibility(View.GONE);
		behind.setVisibility(View.GONE);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			menu.getLayoutParams().width = behindWidth;
			menu.requestLayout();
		}
	}

	/** The dimming of the content while the menu shows, 0 (none) to 1 (black). */
	public void setFadeDegree(float degree) {
		dim.setAlpha(degree);
	}

	/** Moves the activity's content views into this layout, which then fills the content. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
		content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
		menu.setLayoutParams(new LinearLayout.LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		// The shadow lies at the menu's edge towards the content.
		behind.addView(mode == RIGHT ? shadow : menu);
		behind.addView(mode == RIGHT ? menu : shadow);
	}

	public void showMenu() {
		dim.setVisibility(View.VISIBLE);
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		dim.setVisibility(View.GONE);
		behind.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchMode != TOUCHMODE_FULLSCREEN || behind.getVisibility() == View.VISIBLE) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// A mostly sideways swipe towards the menu's side opens it.
			boolean towards = mode == RIGHT ? dx < 0 : dx > 0;
			if (towards && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3
					&& Math.abs(dx) > 2 * Math.abs(dy)) {
				showMenu();
				return true;
			}
		}
		return false;
	}
}
