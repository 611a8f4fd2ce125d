package zwp.library.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import zwp.library.utils.ZPHtml;
import zwp.library.utils.ZPUtil;

/**
 * EditText that parses plain strings as HTML and keeps its own undo and redo stacks, filled from
 * beforeTextChanged with a copy of the text before each change.
 */
public class ZPComplexEditText extends EditText {

	public static interface OnTextChangeListener {
		public void onTextChange(ZPComplexEditText et, CharSequence s);
	}

	private OnTextChangeListener listener;
	/**
	 * The last element is the top of each stack. An entry holds the pre-change text plus the
	 * watcher's start, count (chars removed) and after (chars inserted).
	 */
	private List<EditHistory> undoHistories;
	private List<EditHistory> redoHistories;
	/**
	 * Set by undo() so that the change it makes goes onto the redo stack. It is cleared after that
	 * one event.
	 */
	private boolean activate = false;
	/**
	 * False only during redo(), so the change redo makes does not empty the redo stack. Reset to
	 * true after the next recorded change.
	 */
	private boolean clear = true;
	/**
	 * Set by setText() so the replacement it causes overwrites the top undo entry instead of
	 * pushing a new one.
	 */
	private boolean isReset = false;

	private class EditHistory {
		public SpannableStringBuilder ssb;
		public int start; 
		public int count;
		public int after;
		public EditHistory(SpannableStringBuilder s, int start, int count, int after) {
			this.ssb = s;
			this.start = start;
			this.count = count;
			this.after = after;
		}
		@Override
		public String toString() {
			return "EditHistory [text=" + ssb + ", start=" + start + ", count=" + count + ", after=" + after + "]";
		}
	}

	public ZPComplexEditText(Context context) {
		this(context, null);
	}

	public ZPComplexEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZPComplexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		undoHistories = new ArrayList<EditHistory>();
		redoHistories = new ArrayList<EditHistory>();

		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener != null) {
					listener.onTextChange(ZPComplexEditText.this, s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (activate) {
					redoHistories.add(new EditHistory(new SpannableStringBuilder(s), start, count, after));
					activate = false;
				} else {
					// A replacement keeps its count so undo can restore the removed text. If it
					// replaces exactly what the top entry at the same start inserted, the two are
					// merged into one entry built from the top entry's snapshot and count.
					if (count > 0 && after > 0) {
						int idx = undoHistories.size() - 1;
						if (idx >= 0) {
							EditHistory eh = undoHistories.get(idx);
							if (eh.start == start && (isReset || eh.after == count)) {
								undoHistories.remove(idx);
								if (!isReset) {
									s = eh.ssb;
									count = eh.count;
								}
							}
						}
					}
					if (isReset) {
						if (undoHistories.size() > 0) {
							EditHistory eh = undoHistories.get(undoHistories.size() - 1);
							eh.ssb = new SpannableStringBuilder(s);
							// For setText, after is the new text length, so this makes it relative
							// to the entry's start. For example, start 2 and new length 10 give
							// after 8, and undo deletes chars 2 to 10.
							eh.after = after - eh.start;
						}
						isReset = false;
					}
					else {
						undoHistories.add(new EditHistory(new SpannableStringBuilder(s), start, count, after));
					}

					if (clear) {
						redoHistories.clear();
					}
					clear = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Pops the top entry and reverses it: the count chars removed, taken from the snapshot,
	 * replace the after chars that were inserted.
	 */
	public void undo() {
		if (canUndo()) {
			activate = true;
			Editable editable = getEditableText();
			EditHistory eh = undoHistories.remove(undoHistories.size() - 1);
			// The snapshot is the text before the change, so this range is exactly what was
			// removed. It replaces the after chars that were inserted in one change.
			CharSequence s = eh.ssb.subSequence(eh.start, eh.start + eh.count);
			editable.replace(eh.start, eh.start + eh.after, s);
		}
	}

	/**
	 * Replays the top redo entry with the same replace step as undo().
	 */
	public void redo() {
		if (canRedo()) {
			clear = false;
			Editable editable = getEditableText();
			EditHistory eh = redoHistories.remove(redoHistories.size() - 1);
			CharSequence s = eh.ssb.subSequence(eh.start, eh.start + eh.count);
			editable.replace(eh.start, eh.start + eh.after, s);
		}
	}

	/**
	 * Answers from this view's own stacks.
	 */
	public boolean canUndo() {
		return undoHistories.size() > 0;
	}

	public boolean canRedo() {
		return redoHistories.size() > 0;
	}

	public OnTextChangeListener getOnTextChangeListener() {
		return listener;
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Must be set before super.setText, whose change event reads it.
		isReset = true;
		// Plain strings are parsed as HTML with images. Spanned text and null are passed through
		// unchanged.
		if (text != null && !(text instanceof Spanned)) {
			Spanned s = Html.fromHtml(text.toString(), new ImageGetter(this), null);
			super.setText(s, type);
		} else {
			super.setText(text, type);
		}
		
		// Puts the caret at the end of the new text.
		setSelection(getText().length());
	}
	
	/**
	 * Returns the content as HTML. A single ltr paragraph wrapper produced by Html.toHtml is
	 * stripped.
	 */
	public CharSequence getText2() {
		CharSequence text = super.getText();
		String temp = ZPHtml.unescapeHtml(Html.toHtml((Spanned) text));
		if (ZPUtil.countStr(temp, "<p dir=\"ltr\">") == 1) {
			temp = temp.replaceFirst("<p dir=\"ltr\">", "");
			text = ZPUtil.replaceLast(temp, "</p>", "");
		} else {
			text = temp;
		}
		return text;
	}
	
	@Override
	public void append(CharSequence text, int start, int end) {
		// For plain text the whole parsed result is appended from start. end is ignored because it
		// indexes the HTML source, not the parsed text.
		if (text != null && !(text instanceof Spanned)) {
			Spanned s = Html.fromHtml(text.toString(), new ImageGetter(this), null);
			super.append(s, start, s.length());
		} else {
			super.append(text, start, end);
		}
	}

}
