/*
 * ViewPager whose swiping can be switched off by an OnScrollObserver and whose minimum fling
 * velocity is lowered. The constructor writes the scaled threshold into ViewPager's private field
 * by reflection. Both touch methods defer to the pager only while no observer is set or its
 * canScroll() is true.
 */
package zwp.library.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * 可由OnScrollObserver禁止滑动的ViewPager，并降低了最小滑动速度
 *
 */
public class ZPSlideViewPager extends ViewPager {

	private static final int MIN_FLING_VELOCITY = 50; // dips
	private OnScrollObserver observer;
	
	public ZPSlideViewPager(Context context) {
		this(context, null);
	}

	public ZPSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
	    // Dips are converted to pixels, so on a density of 2.0 the threshold becomes 100.
	    final int minFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
	    try {
		    Field field = ViewPager.class.getDeclaredField("mMinimumVelocity");
		    field.setAccessible(true);
		    field.setInt(this, minFlingVelocity);
		    field.setAccessible(false);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	public void setOnScrollObserver(OnScrollObserver observer) {
		this.observer = observer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (observer == null) {
				return super.onTouchEvent(ev);
			}
			if (observer.canScroll()) {
				return super.onTouchEvent(ev);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Reached when the observer forbids scrolling, so the pager neither consumes nor
		// intercepts the gesture.
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (observer == null) {
				return super.onInterceptTouchEvent(ev);
			}
			if (observer.canScroll()) {
				return super.onInterceptTouchEvent(ev);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

}
