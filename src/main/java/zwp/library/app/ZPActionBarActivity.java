/*
 * Base activity that puts whatever content a subclass sets below a ZPActionBar inside one vertical
 * LinearLayout, and turns taps on the bar into onItemPressed calls carrying the bar's tag
 * constants. On API 21 and above it can draw under a transparent status bar, and the wrapper fits
 * system windows so that content is padded below it. The activity registers with SkinManager when
 * content is set and unregisters in onDestroy.
 */
package zwp.library.app;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zhy.changeskin.SkinManager;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import zwp.library.R;

public abstract class ZPActionBarActivity extends SwipeBackActivity
{

	private View				contentView;
	private ZPActionBar			actionBar;
	private View				parentView;
	private boolean				translucent	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 让状态栏透明
		if (translucent && Build.VERSION.SDK_INT >= 21)
		{
			Window window = getWindow();
			// Clearing the translucent flag, requesting a layout-fullscreen layout and making the
			// status bar colour transparent let content extend under the status bar.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/** 设置状态栏是否透明，只对5.0以上的版本有效 */
	public void setStatusTranslucent(boolean translucent)
	{
		// The flag is read only in onCreate, so a subclass must call this before super.onCreate
		// for false to take effect.
		this.translucent = translucent;
	}

	@Override
	public void setContentView(View view)
	{
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResId)
	{
		// Inflated without a parent, then wrapped in MATCH_PARENT params by setContentView(View).
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		contentView = view;

		LinearLayout layout = new LinearLayout(this);
		// The activity background is read from the theme, using the same ZPActionBar styleable,
		// rather than from any view's attributes.
		TypedArray array = getTheme().obtainStyledAttributes(R.styleable.ZPActionBar);
		int background = array.getResourceId(R.styleable.ZPActionBar_zpActivityBackground, 0);
		if (background != 0)
		{
			layout.setBackgroundResource(background);
			layout.setTag("skin:"+ getResources().getResourceEntryName(background)+":background");
			SkinManager.getInstance().injectSkin(layout);
		}
		array.recycle();
		layout.setOrientation(LinearLayout.VERTICAL);
		actionBar = new ZPActionBar(this);
		actionBar.setListener(listener);

		// The bar is added first, so it sits above the content in the vertical layout.
		layout.addView(actionBar);
		layout.addView(view, params);
		parentView = layout;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			parentView.setFitsSystemWindows(true);

		// Only the wrapper reaches the window; getContentView still returns the subclass's own
		// view.
		super.setContentView(parentView);
		SkinManager.getInstance().register(this);
		
	}

	public View getContentView()
	{
		return contentView;
	}

	public View getParentView()
	{
		return parentView;
	}

	public ZPActionBar getZPActionBar()
	{
		return actionBar;
	}

	public void onItemPressed(int viewTag)
	{
	}

	private View.OnClickListener	listener	= new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Back controls report LEFT_BUTTON_TAG and then call onBackButtonPressed, which by
				// default calls onBackPressed; clicks from any other id are ignored.
				int id = v.getId();
				if (id == R.id.actionbar_backbutton || id == R.id.actionbar_backimagebutton)
				{
					onItemPressed(ZPActionBar.LEFT_BUTTON_TAG);
					onBackButtonPressed(v);
				}
				else if (id == R.id.actionbar_rightbutton || id == R.id.actionbar_rightimagebutton)
				{
					onItemPressed(ZPActionBar.RIGHT_BUTTON_TAG);
				}
				else if (id == R.id.actionbar_customview)
				{
					onItemPressed(ZPActionBar.CUSTOM_VIEW_TAG);
				}
			}
		};

	public void onBackButtonPressed(View button)
	{
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
	}
}
