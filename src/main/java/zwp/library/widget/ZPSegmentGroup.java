/*
 * Adds nothing to RadioGroup but its inflation constructor, so checking, one-at-a-time exclusivity
 * and listeners are RadioGroup's own.
 */
package zwp.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择控件，子控件为ZPSegmentButton，一次只选中一个
 */
public class ZPSegmentGroup extends RadioGroup {

	public ZPSegmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
