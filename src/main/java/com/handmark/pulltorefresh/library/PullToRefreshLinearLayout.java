/*
 * Pull-to-refresh container around a plain LinearLayout that scrolls vertically. Whether a pull
 * from the top may start is asked of a replaceable PullStartObserver, which by default always
 * answers yes. A pull from the bottom is never ready, since isReadyForPullEnd always returns
 * false.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullToRefreshLinearLayout extends PullToRefreshBase<LinearLayout> {

	public interface PullStartObserver {
		public boolean isReadyForPullStart();
	}
	
	/**
	 * Default observer that allows a pull from the top at any time.
	 */
	private PullStartObserver pullStartObserver = new PullStartObserver() {
		@Override
		public boolean isReadyForPullStart() {
			return true;
		}
	};
	
	public PullToRefreshLinearLayout(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshLinearLayout(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {
        LinearLayout linearLayout = new LinearLayout(context, attrs);
        linearLayout.setId(R.id.linearlayout);
        linearLayout.setClickable(true);
        return linearLayout;
    }

	@Override
	protected boolean isReadyForPullStart() {
        return pullStartObserver.isReadyForPullStart();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return false;
	}
	
	/**
	 * Replacing the observer changes only the readiness of the pull from the top; the pull from
	 * the bottom stays off.
	 */
	public void setPullStartObserver(PullStartObserver pullStartObserver) {
		this.pullStartObserver = pullStartObserver;
		
	}

}
