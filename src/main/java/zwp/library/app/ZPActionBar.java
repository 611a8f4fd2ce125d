/*
 * Builds a title bar from the actionbar layout: a text title or a custom view, a back control and
 * a right control (each either a text Button or an ImageButton), badge containers and a progress
 * bar. The constructor inflates the layout, looks up each child once and applies the ZPActionBar
 * style attributes, so later setters only change visibility and content on those cached children.
 * Each setter shows one variant of a paired control and hides the other. Clicks from the buttons
 * and the custom container all go to the one listener passed to setListener.
 */
package zwp.library.app;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.changeskin.SkinManager;

import zwp.library.R;

public class ZPActionBar extends RelativeLayout
{

	/**
	 * Tags the activity's click handler passes to onItemPressed to say which part of the bar was
	 * tapped.
	 */
	public static final int	LEFT_BUTTON_TAG			= 0;
	public static final int	RIGHT_BUTTON_TAG		= 1;
	public static final int	CUSTOM_VIEW_TAG			= 2;

	/**
	 * Pixel height of the status bar, resolved in the constructor and not used for layout within
	 * this class; it is only returned by getStatusBarHeight.
	 */
	private int					statusBarHeight;

	/**
	 * Padding units for the two back-button rect modes below, read once from dimens at the end of
	 * the constructor.
	 */
	private int					backAvatarPadding;
	private int					badgePadding;

	private LayoutInflater		inflater;

	private RelativeLayout		bgView;
	private TextView			titleView;
	private LinearLayout		customLayout;
	private Button				backButton;
	private ImageButton			backImageButton;
	private Button				rightButton;
	private ImageButton			rightImageButton;
	private ProgressBar			loadingView;
	private ViewGroup			backButtonBadgeLayout;
	private ViewGroup			rightButtonBadgeLayout;

	public ZPActionBar(Context context)
	{
		this(context, null);
	}

	public ZPActionBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.zpActionBarStyle);
	}

	/**
	 * defStyle defaults to the zpActionBarStyle theme attribute, so a theme can restyle every bar,
	 * while attributes set in XML still take precedence when obtainStyledAttributes merges them.
	 */
	public ZPActionBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate adds the layout's children under this view and returns
		// this view itself, so bgView is this ZPActionBar rather than the inflated root.
		bgView = (RelativeLayout) inflater.inflate(R.layout.actionbar, this, true);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		customLayout = (LinearLayout) findViewById(R.id.actionbar_customview);
		backButton = (Button) findViewById(R.id.actionbar_backbutton);
		backImageButton = (ImageButton) findViewById(R.id.actionbar_backimagebutton);
		backButtonBadgeLayout = (ViewGroup) findViewById(R.id.actionbar_backbutton_badge_layout);
		rightButton = (Button) findViewById(R.id.actionbar_rightbutton);
		rightImageButton = (ImageButton) findViewById(R.id.actionbar_rightimagebutton);
		rightButtonBadgeLayout = (ViewGroup) findViewById(R.id.actionbar_rightbutton_badge_layout);
		loadingView = (ProgressBar) findViewById(R.id.actionbar_loadingview);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ZPActionBar, defStyle, 0);
		// A zero resource id means the attribute was not set, so each optional attribute below is
		// applied only when non-zero, or non-null for the drawable.
		int background = array.getResourceId(R.styleable.ZPActionBar_zpBackground, 0);
		if (background != 0)
		{
			bgView.setBackgroundResource(background);
			// The tag records the background's resource entry name in a skin:name:background form
			// before the view is handed to SkinManager.injectSkin.
			bgView.setTag("skin:"+ getResources().getResourceEntryName(background)+":background");
			SkinManager.getInstance().injectSkin(bgView);
		}
		int titleAppearence = array.getResourceId(R.styleable.ZPActionBar_zpTitleTextAppearence, 0);
		if (titleAppearence != 0)
			titleView.setTextAppearance(context, titleAppearence);
		int buttonBackground = array.getResourceId(R.styleable.ZPActionBar_zpButtonBackground, 0);
		if (buttonBackground != 0)
		{
			backButton.setBackgroundResource(buttonBackground);
			backImageButton.setBackgroundResource(buttonBackground);
			rightButton.setBackgroundResource(buttonBackground);
			rightImageButton.setBackgroundResource(buttonBackground);
		}
		int buttonTextAppearence = array.getResourceId(R.styleable.ZPActionBar_zpButtonTextAppearence, 0);
		if (buttonTextAppearence != 0)
		{
			backButton.setTextAppearance(context, buttonTextAppearence);
			rightButton.setTextAppearance(context, buttonTextAppearence);
		}
		Drawable loadingViewDrawable = array.getDrawable(R.styleable.ZPActionBar_zpLoadingView);
		if (loadingViewDrawable != null)
		{
			loadingView.setProgressDrawable(loadingViewDrawable);
		}
		// setBackButtonImage also hides the text back button, so a themed back image makes the
		// image variant the one shown by default.
		int backImage = array.getResourceId(R.styleable.ZPActionBar_zpBackButtonImage, 0);
		if (backImage != 0)
		{
			setBackButtonImage(backImage);
		}
		array.recycle();

		Resources res = getResources();
		statusBarHeight = res.getDimensionPixelSize(R.dimen.statusbar_height);
		// 如果系统提供了状态栏高度，则使用系统的尺寸值
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, which leaves the library's
		// fallback value in place.
		if (resourceId > 0)
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		backAvatarPadding = res.getDimensionPixelSize(R.dimen.actionbar_back_avatar_padding);
		badgePadding = res.getDimensionPixelSize(R.dimen.actionbar_badge_padding);
	}

	public void hide()
	{
		this.setVisibility(View.GONE);
	}

	public void show()
	{
		this.setVisibility(View.VISIBLE);
	}

	public void hideBackButton()
	{
		backButton.setVisibility(View.GONE);
		backImageButton.setVisibility(View.GONE);
	}

	public void hideRightButton()
	{
		rightButton.setVisibility(View.GONE);
		rightImageButton.setVisibility(View.GONE);
	}

	/**
	 * 显示后退按钮的未读消息数
	 */
	public void showBackButtonBadge() {
		// isShown is also false while this bar or any ancestor is hidden, so in that case the
		// badge is set to VISIBLE even if its own visibility already was.
		if(!backButtonBadgeLayout.isShown()) {
			backButtonBadgeLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * 隐藏后退按钮的未读消息数
	 */
	public void hideBackButtonBadge() {
		if(backButtonBadgeLayout.getVisibility() != GONE) {
			backButtonBadgeLayout.setVisibility(GONE);
		}
	}

	/**
	 * 显示右边按钮的未读消息数
	 */
	public void showRightButtonBadge() {
		if(!rightButtonBadgeLayout.isShown()) {
			rightButtonBadgeLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * 隐藏右边按钮的未读消息数
	 */
	public void hideRightButtonBadge() {
		if(rightButtonBadgeLayout.getVisibility() != GONE) {
			rightButtonBadgeLayout.setVisibility(GONE);
		}
	}

	public void setTitle(String title)
	{
		// Showing the text title hides the custom container, and setCustomView does the reverse,
		// so only one of the two is visible at a time.
		titleView.setVisibility(VISIBLE);
		customLayout.setVisibility(GONE);
		titleView.setText(title);
	}

	public void setTitle(int resID)
	{
		titleView.setVisibility(VISIBLE);
		customLayout.setVisibility(GONE);
		titleView.setText(resID);
	}

	public void setCustomView(View view)
	{
		titleView.setVisibility(GONE);
		customLayout.setVisibility(VISIBLE);
		// Any previously set custom view is removed first, so the container holds at most one
		// child.
		customLayout.removeAllViews();
		customLayout.addView(view);
	}

	public void setCustomView(View view, ViewGroup.LayoutParams params)
	{
		titleView.setVisibility(GONE);
		customLayout.setVisibility(VISIBLE);
		customLayout.removeAllViews();
		// The container's own RelativeLayout params are replaced with just the child's width and
		// height; rules it had in the layout file are not carried into the new params.
		customLayout.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
		customLayout.addView(view, params);
	}

	public void setCustomView(int layoutId)
	{
		// Inflated without a parent, so the layout root's layout_ attributes are not applied and
		// addView gives it default params.
		setCustomView(inflater.inflate(layoutId, null));
	}

	public void setCustomView(int layoutId, ViewGroup.LayoutParams params)
	{
		setCustomView(inflater.inflate(layoutId, null), params);
	}
	
	public void setBackButtonTitle(String title)
	{
		backButton.setVisibility(VISIBLE);
		backImageButton.setVisibility(GONE);
		backButton.setText(title);
	}
	
	public void setBackButtonTitle(int resID)
	{
		backButton.setVisibility(VISIBLE);
		backImageButton.setVisibility(GONE);
		backButton.setText(resID);
	}
	
	public void setBackButtonImage(Drawable image)
	{
		backButton.setVisibility(GONE);
		backImageButton.setVisibility(VISIBLE);
		backImageButton.setImageDrawable(image);
	}
	
	public void setBackButtonImage(int resID)
	{
		backButton.setVisibility(GONE);
		backImageButton.setVisibility(VISIBLE);
		backImageButton.setImageResource(resID);
	}
	
	public void setBackButtonImage(Bitmap bitmap)
	{
		backButton.setVisibility(GONE);
		backImageButton.setVisibility(VISIBLE);
		backImageButton.setImageBitmap(bitmap);
	}

	public void setBackImageButtonNormalRect() {
		// Clears the image padding and pads the badge equally on all sides;
		// setBackImageButtonAvatarRect is the alternative used for an avatar image.
		backImageButton.setPadding(0, 0, 0, 0);
		backButtonBadgeLayout.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
	}

	public void setBackImageButtonAvatarRect() {
		// Left padding is twice the unit and right padding is zero. For example, a unit of 4px
		// gives padding 8, 4, 0, 4, and the badge then takes the same top offset as the image.
		backImageButton.setPadding(backAvatarPadding * 2, backAvatarPadding,
				0, backAvatarPadding);
		backButtonBadgeLayout.setPadding(badgePadding, backAvatarPadding, 0, badgePadding);
	}

	public void setRightButtonTitle(String title)
	{
		rightButton.setVisibility(VISIBLE);
		rightImageButton.setVisibility(GONE);
		rightButton.setText(title);
	}
	
	public void setRightButtonTitle(int resID)
	{
		rightButton.setVisibility(VISIBLE);
		rightImageButton.setVisibility(GONE);
		rightButton.setText(resID);
	}
	
	public void setRightButtonImage(Drawable image)
	{
		rightButton.setVisibility(GONE);
		rightImageButton.setVisibility(VISIBLE);
		rightImageButton.setImageDrawable(image);
	}
	
	public void setRightButtonImage(int resID)
	{
		rightButton.setVisibility(GONE);
		rightImageButton.setVisibility(VISIBLE);
		rightImageButton.setImageResource(resID);
	}

	public void setRightButtonImage(Bitmap bitmap)
	{
		rightButton.setVisibility(GONE);
		rightImageButton.setVisibility(VISIBLE);
		rightImageButton.setImageBitmap(bitmap);
	}

	public void setRightButtonEnable(boolean ok)
	{
		// Only the text right button is enabled or disabled; the image variant keeps its current
		// state.
		rightButton.setEnabled(ok);
	}

	public void setListener(OnClickListener listener)
	{
		// One listener serves all five views, so it has to tell them apart by view id, as
		// ZPActionBarActivity does.
		backButton.setOnClickListener(listener);
		backImageButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
		rightImageButton.setOnClickListener(listener);
		customLayout.setOnClickListener(listener);
	}

	public ProgressBar getLoadingView()
	{
		return loadingView;
	}

	public View getBackButton()
	{
		return backButton;
	}

	public View getBackImageButton()
	{
		return backImageButton;
	}

	public View getRightButton()
	{
		return rightButton;
	}

	public View getRightImageButton()
	{
		return rightImageButton;
	}

	public int getStatusBarHeight()
	{
		return statusBarHeight;
	}

}
