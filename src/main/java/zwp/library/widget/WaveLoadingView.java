/*
 * Reads the colours, sizes, titles, wave height and starting level from the XML attributes once in
 * the constructor; onDraw turns them into a picture on each call. The drawing fits a square whose
 * side is the smaller of width and height, centred in the view: a background circle, the water as
 * one sine wave filled downward and clipped to the circle, an optional border ring, then up to
 * three titles. Each setter stores its value and calls invalidate, so the change shows on the next
 * draw.
 */
package zwp.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import zwp.library.R;

/**
 * 波浪进度视图：圆形中水面高度表示进度，上中下三行标题画在圆中
 */
public class WaveLoadingView extends View {

	private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path wavePath = new Path();
	private String topTitle, centerTitle, bottomTitle;
	/**
	 * Water level from 0 (empty) to 1 (full).
	 */
	private float waterLevelRatio;
	/**
	 * Wave height as a share of the view's size.
	 */
	private float amplitudeRatio;

	public WaveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView);
		wavePaint.setColor(ta.getColor(R.styleable.WaveLoadingView_wlv_waveColor, Color.parseColor("#8800aa00")));
		backgroundPaint.setColor(ta.getColor(R.styleable.WaveLoadingView_wlv_wave_background_Color, Color.TRANSPARENT));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(ta.getColor(R.styleable.WaveLoadingView_wlv_borderColor, Color.LTGRAY));
		// A border width of 0, the default, makes onDraw skip the ring.
		borderPaint.setStrokeWidth(ta.getDimension(R.styleable.WaveLoadingView_wlv_borderWidth, 0));
		// The attribute is in thousandths of the size: the default 50 gives 0.05, a 10 px wave
		// height on a 200 px circle.
		amplitudeRatio = ta.getFloat(R.styleable.WaveLoadingView_wlv_waveAmplitude, 50f) / 1000f;
		// The attribute is a percentage: the default 50 gives a half-full circle.
		waterLevelRatio = ta.getInteger(R.styleable.WaveLoadingView_wlv_progressValue, 50) / 100f;
		// Default title sizes are 16, 40 and 16 dp, multiplied by density into pixels.
		initTitlePaint(topPaint, ta.getColor(R.styleable.WaveLoadingView_wlv_titleTopColor, Color.WHITE),
				ta.getDimension(R.styleable.WaveLoadingView_wlv_titleTopSize, 16 * density));
		initTitlePaint(centerPaint, ta.getColor(R.styleable.WaveLoadingView_wlv_titleCenterColor, Color.WHITE),
				ta.getDimension(R.styleable.WaveLoadingView_wlv_titleCenterSize, 40 * density));
		initTitlePaint(bottomPaint, ta.getColor(R.styleable.WaveLoadingView_wlv_titleBottomColor, Color.WHITE),
				ta.getDimension(R.styleable.WaveLoadingView_wlv_titleBottomSize, 16 * density));
		topTitle = ta.getString(R.styleable.WaveLoadingView_wlv_titleTop);
		centerTitle = ta.getString(R.styleable.WaveLoadingView_wlv_titleCenter);
		bottomTitle = ta.getString(R.styleable.WaveLoadingView_wlv_titleBottom);
		ta.recycle();
	}

	private void initTitlePaint(Paint paint, int color, float size) {
		paint.setColor(color);
		paint.setTextSize(size);
		// Centre alignment makes the x passed to drawText the middle of the text, so every title
		// uses cx.
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke width comes off the radius so the border stroke stays inside the square.
		float radius = size / 2f - borderPaint.getStrokeWidth() / 2f;

		canvas.drawCircle(cx, cy, radius, backgroundPaint);

		// One sine period across the circle, clipped to the circle.
		float left = cx - size / 2f;
		// The water line is the square's bottom edge raised by the level times the size: size 200,
		// cy 100 and level 0.25 give 100 + 100 - 50 = 150.
		float waterTop = cy + size / 2f - size * waterLevelRatio;
		float amplitude = size * amplitudeRatio;
		wavePath.reset();
		wavePath.moveTo(left, waterTop);
		// One point per pixel, with x/size running 0 to 1, draws exactly one sine period across
		// the square.
		for (int x = 0; x <= size; x++) {
			wavePath.lineTo(left + x, waterTop + amplitude * (float) Math.sin(2 * Math.PI * x / size));
		}
		// These two points drop to the square's bottom corners so the closed path fills everything
		// under the wave.
		wavePath.lineTo(left + size, cy + size / 2f);
		wavePath.lineTo(left, cy + size / 2f);
		wavePath.close();
		Path circle = new Path();
		circle.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the circular clip to the wave, so the border and titles drawn
		// afterwards are not clipped.
		canvas.save();
		canvas.clipPath(circle);
		canvas.drawPath(wavePath, wavePaint);
		canvas.restore();

		if (borderPaint.getStrokeWidth() > 0) {
			canvas.drawCircle(cx, cy, radius, borderPaint);
		}

		if (topTitle != null) {
			// The top title's baseline sits a quarter of the size above the centre.
			canvas.drawText(topTitle, cx, cy - size / 4f, topPaint);
		}
		if (centerTitle != null) {
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the text's vertical middle is on cy.
			canvas.drawText(centerTitle, cx, cy - (centerPaint.descent() + centerPaint.ascent()) / 2f, centerPaint);
		}
		if (bottomTitle != null) {
			// Subtracting the negative ascent puts the bottom title's top, not its baseline, a
			// quarter of the size below the centre.
			canvas.drawText(bottomTitle, cx, cy + size / 4f - bottomPaint.ascent(), bottomPaint);
		}
	}

	/**
	 * Sets the water level directly, from 0 (empty) to 1 (full).
	 */
	public void setWaterLevelRatio(float ratio) {
		waterLevelRatio = ratio;
		invalidate();
	}

	/**
	 * Sets the water level as a percentage, 0 to 100.
	 */
	public void setProgressValue(int progress) {
		// Divides the percentage by 100: a progress of 75 sets the level to 0.75.
		setWaterLevelRatio(progress / 100f);
	}

	public void setWaveColor(int color) {
		wavePaint.setColor(color);
		invalidate();
	}

	public void setTopTitle(String title) {
		topTitle = title;
		invalidate();
	}

	public void setCenterTitle(String title) {
		centerTitle = title;
		invalidate();
	}

	public void setBottomTitle(String title) {
		bottomTitle = title;
		invalidate();
	}

}
