/*
 * Only the inflation constructor exists; it calls setButtonDrawable(null) and centres the label,
 * leaving every other RadioButton behaviour unchanged.
 */
package zwp.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * ZPSegmentGroup中的一段：没有单选圆圈、文字居中的RadioButton，选中状态由背景表示
 */
public class ZPSegmentButton extends RadioButton {

	public ZPSegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
	}

}
