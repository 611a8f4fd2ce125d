package zwp.library.other.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮提示：在Activity上盖一层半透明遮罩，露出要提示的控件，并在OnPosCallback给出的位置显示提示布局。
 * 点击遮罩时关闭，然后调用OnClickCallback。
 */
public class HighLight {

	private Activity activity;
	private List<ViewPosInfo> viewPosInfos = new ArrayList<>();
	private OnClickCallback clickCallback;

	public HighLight(Activity activity) {
		this.activity = activity;
	}

	public HighLight addHighLight(View view, int layoutId, OnPosCallback onPosCallback) {
		ViewPosInfo info = new ViewPosInfo();
		info.view = view;
		info.layoutId = layoutId;
		info.onPosCallback = onPosCallback;
		viewPosInfos.add(info);
		return this;
	}

	public HighLight setClickCallback(OnClickCallback clickCallback) {
		this.clickCallback = clickCallback;
		return this;
	}

	public void show() {
		final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		final HighLightView highLightView = new HighLightView(activity);
		int[] parentLocation = new int[2];
		parent.getLocationInWindow(parentLocation);
		for (ViewPosInfo info : viewPosInfos) {
			// The view's rectangle in the overlay's coordinates.
			int[] location = new int[2];
			info.view.getLocationInWindow(location);
			float left = location[0] - parentLocation[0];
			float top = location[1] - parentLocation[1];
			RectF rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
			highLightView.rects.add(rectF);

			MarginInfo marginInfo = new MarginInfo();
			info.onPosCallback.getPos(parent.getWidth() - rectF.right, parent.getHeight() - rectF.bottom, rectF, marginInfo);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A tip given a right margin is aligned to the right edge, otherwise to the left edge.
			params.gravity = Gravity.TOP | (marginInfo.rightMargin > 0 ? Gravity.RIGHT : Gravity.LEFT);
			params.leftMargin = (int) marginInfo.leftMargin;
			params.topMargin = (int) marginInfo.topMargin;
			params.rightMargin = (int) marginInfo.rightMargin;
			highLightView.addView(LayoutInflater.from(activity).inflate(info.layoutId, highLightView, false), params);
		}
		highLightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.removeView(highLightView);
				if (clickCallback != null) {
					clickCallback.onClick();
				}
			}
		});
		parent.addView(highLightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The dark overlay with a clear oval over each highlighted view.
	 */
	private static class HighLightView extends FrameLayout {

		private List<RectF> rects = new ArrayList<>();
		private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public HighLightView(Context context) {
			super(context);
			setWillNotDraw(false);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xCC000000);
			for (RectF rect : rects) {
				canvas.drawOval(rect, clearPaint);
			}
		}
	}

	private static class ViewPosInfo {
		View view;
		int layoutId;
		OnPosCallback onPosCallback;
	}

	public static class MarginInfo {
		public float leftMargin;
		public float topMargin;
		public float rightMargin;
	}

	public interface OnPosCallback {
		/**
		 * @param rightMargin distance from the view's right edge to the overlay's right edge
		 * @param bottomMargin distance from the view's bottom edge to the overlay's bottom edge
		 * @param rectF the view's bounds in the overlay
		 * @param marginInfo where the tip layout goes, filled in by the callback
		 */
		void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
	}

	public interface OnClickCallback {
		void onClick();
	}
}
