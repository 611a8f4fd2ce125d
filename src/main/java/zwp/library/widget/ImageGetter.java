/*
 * Resolves the src of each img tag for Html.fromHtml into a Drawable for one TextView. Sources
 * starting with "http" are looked up in Universal Image Loader's memory cache, then its disk
 * cache, and otherwise downloaded. When a download completes, the TextView's text is turned back
 * into HTML and parsed again with this same getter, so the second pass finds the bitmap in a
 * cache. Numeric sources are used as drawable resource ids and anything else as a file path, and
 * makeImageTag builds tags in the form getDrawable expects.
 */
package zwp.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

import zwp.library.utils.ZPUtil;

public class ImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Screen density factor; drawables decoded from files get their intrinsic size multiplied by
     * it, so a 100x50 bitmap at density 2.0 gets bounds of 200x100.
     */
    private float density;

    public ImageGetter(TextView textView) {
        this.textView = textView;
        this.context = textView.getContext();
        this.imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured here only if nothing has
        // initialised it yet; an existing configuration is kept, whatever its cache options are.
        if (!imageLoader.isInited()) {
            DisplayImageOptions option = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(option)
                    .build();
            imageLoader.init(configuration);
        }
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        if (source.startsWith("http")) {//需要异步加载的的图片
            // Collects the bitmaps cached for this URI under any size key; the first one is used.
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(source, imageLoader.getMemoryCache());
            if (bitmaps.size() > 0) {//查找缓存中是否存在图片
                Bitmap bitmap = bitmaps.get(0);
                drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Memory-cache hits keep their intrinsic size, while the disk-cache and file
                // branches below scale by density.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {//查找本地文件中是否存在图片
                File imageFile = imageLoader.getDiskCache().get(source);
                if (imageFile != null) {
                    drawable = Drawable.createFromPath(imageFile.getAbsolutePath());
                    if (drawable != null) {
                        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * density), (int) (drawable.getIntrinsicHeight() * density));
                    }
                }
            }

            // Until the load finishes, null is returned for this image, and the listener below
            // re-renders the text when the bitmap arrives.
            if (drawable == null) {//缓存和本地文件都没找到执行异步加载
                imageLoader.loadImage(source, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Converting through Html.toHtml and fromHtml rebuilds every image span,
                        // so getDrawable runs again for each http image, and one still missing
                        // from the caches starts another load. Plain text is simply set again.
                        CharSequence text = textView.getText();
                        if (text instanceof Spanned) {
                            String html = Html.toHtml((Spanned) text);
                            textView.setText(Html.fromHtml(html, ImageGetter.this, null));
                        } else {
                            textView.setText(text);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        } else if (ZPUtil.isNumeric(source)) {//本地的drawable
            // Only reached when ZPUtil.isNumeric accepts the string, and the parsed number is used
            // directly as a resource id.
            int resId = Integer.parseInt(source);
            drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {//sd 卡图片
            drawable = Drawable.createFromPath(source);
            if (drawable != null) {
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * density), (int) (drawable.getIntrinsicHeight() * density));
            }
        }
        return drawable;
    }

    /**
     * The url is concatenated unescaped, so it arrives unchanged as the source argument of
     * getDrawable.
     */
    public static String makeImageTag(String url) {
        return "<img src=\"" + url + "\">";
    }


}
