/*
 * TextView that treats plain strings as HTML. setText and append parse them into spans, resolving
 * images through an ImageGetter bound to this view, while Spanned input passes through unchanged.
 * getText2 turns the displayed spans back into unescaped HTML. A movement method installed in the
 * constructor carries the image click listener.
 */
package zwp.library.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import zwp.library.utils.ZPHtml;
import zwp.library.utils.ZPUtil;

public class ZPMixedTextView extends TextView {

	private ImageMovementMethod imageMovementMethod;

	public ZPMixedTextView(Context context) {
		this(context, null);
	}

	public ZPMixedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZPMixedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		imageMovementMethod = new ImageMovementMethod(context);
		setMovementMethod(imageMovementMethod);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text instanceof Spanned) {
			super.setText(text, type);
			return;
		}
		Spanned s = Html.fromHtml(text.toString(), new ImageGetter(this), null);
		super.setText(s, type);
	}

	public CharSequence getText2() {
		CharSequence text = super.getText();
		if (text instanceof Spanned) {
			String temp = ZPHtml.unescapeHtml(Html.toHtml((Spanned) text));
			// Html.toHtml wraps paragraphs in a p dir="ltr" tag. When there is exactly one, the
			// wrapper is stripped, so single-paragraph text comes back as its inner markup.
			if (ZPUtil.countStr(temp, "<p dir=\"ltr\">") == 1) {
				temp = temp.replaceFirst("<p dir=\"ltr\">", "");
				text = ZPUtil.replaceLast(temp, "</p>", "");
			} else {
				text = temp;
			}
		}
		return text;
	}

	@Override
	public void append(CharSequence text, int start, int end) {
		if (text instanceof Spanned) {
			super.append(text, start, end);
			return;
		}
		// The parsed result replaces the caller's range, so end is ignored and everything from
		// start to the end of the parsed text is appended.
		Spanned s = Html.fromHtml(text.toString(), new ImageGetter(this), null);
		super.append(s, start, s.length());
	}

	public void setOnImageClickListener(ImageMovementMethod.OnImageClickListener listener) {
		imageMovementMethod.setOnImageClickListener(listener);
	}

}
