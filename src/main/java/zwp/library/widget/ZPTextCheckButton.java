/*
 * Only centres the label in its inflation constructor; toggling on click and the checked state
 * come from CompoundButton unchanged.
 */
package zwp.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * 文字开关按钮：点击切换选中状态，选中状态由背景和文字颜色表示
 */
public class ZPTextCheckButton extends CompoundButton {

	public ZPTextCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

}
