/*
 * Shows a swipeable full-screen pager over image URLs passed in the launching Intent, starting at
 * a given index, with a page counter and a save button. One item view is inflated per URL up front
 * and reused by the pager adapter, so each page keeps its state for the life of the activity. A
 * page's image is fetched through the shared ImageLoader only when that page is selected. The
 * finished Bitmap is stored as the PhotoView's tag, which then marks the page as loaded, picks its
 * scale type in the adapter and supplies the bitmap that the save button writes out.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageBrowserActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String URLS = "urls";
	public static final String INDEX = "index";

	private ViewPager viewPager;
	private TextView numberView;
	private ImageLoader imageLoader;
	/**
	 * Parallel to urls: views.get(i) shows urls[i]. The adapter hands these same objects to the
	 * pager instead of inflating new ones, so getCount equals the number of URLs.
	 */
	private List<View> views = new ArrayList<>();
	private String[] urls;
	private int lenght;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		Intent intent = getIntent();
		urls = intent.getStringArrayExtra(URLS);
		int index = intent.getIntExtra(INDEX, 0);
		lenght = urls.length;
		viewPager = (ViewPager) findViewById(R.id.image_browser_viewpager);
		for (int i = 0; i < lenght; i++) {
			View view = View.inflate(this, R.layout.item_image_browser, null);
			views.add(view);
		}
		viewPager.setAdapter(new ImageAdapter());
		viewPager.addOnPageChangeListener(this);
		numberView = (TextView) findViewById(R.id.image_browser_number);
		// The counter is one-based: starting index 0 with 5 URLs reads "1/5", and onPageSelected
		// keeps it in step.
		numberView.setText((index + 1) + "/" + lenght);
		ImageButton save = (ImageButton) findViewById(R.id.image_browser_save);
		save.setOnClickListener(this);
		// The loader is a process-wide singleton. It is configured here with disk and memory
		// caching only if no other screen did so first, and it must be initialised before
		// loadImage runs below.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).cacheInMemory(true).build();
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					this).defaultDisplayImageOptions(displayImageOptions).build();
			imageLoader.init(configuration);
		}
		// Later pages load from onPageSelected; the starting page is loaded directly here.
		viewPager.setCurrentItem(index);
		loadImage(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		numberView.setText((position + 1) + "/" + lenght);
		loadImage(position);
	}

	@Override
	public void onClick(View v) {
		int position = viewPager.getCurrentItem();
		View view = views.get(position);
		PhotoView photoView = (PhotoView) view
				.findViewById(R.id.item_image_browser_image);
		// The tag is set only in onLoadingComplete, so a null tag means the current page has no
		// bitmap yet and nothing is saved.
		Bitmap bitmap = (Bitmap) photoView.getTag();
		if (bitmap == null) {
			Toast.makeText(this, "图片未加载完成", Toast.LENGTH_LONG).show();
		} else {
			String url = urls[position];
			// The file name is the text after the last slash, so ".../photos/a1.jpg" gives
			// "a1.jpg"; a URL with no slash gives lastIndexOf -1, and the whole URL is used.
			String name = url.substring(url.lastIndexOf('/') + 1);
			// A null path from StorageUtil is treated as a failed save.
			String path = StorageUtil.saveToPictures(this, bitmap, name);
			if (path != null) {
				Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "保存图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void loadImage(final int index) {
		View view = views.get(index);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.item_image_browser_image);
		if (photoView.getTag() != null)
			return;        // 防止不必要的重复加载
		String url = urls[index];
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_image_browser_progress);
		imageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
				// The tag stays null, so selecting this page again lets the guard above retry.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// Once the real image is in, the page switches to FIT_CENTER, matching what
				// instantiateItem picks for pages that already have a bitmap tag.
				photoView.setImageBitmap(loadedImage);
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				photoView.setTag(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.item_image_browser_image);
			// Pages without a bitmap yet use CENTER_INSIDE, which never scales content up, so the
			// placeholder keeps its size.
			if (photoView.getTag() == null) {
				photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing only detaches the view from the pager; it stays in views with its bitmap
			// tag, so returning to the page needs no reload.
			container.removeView(views.get(position));
		}
	}
}
