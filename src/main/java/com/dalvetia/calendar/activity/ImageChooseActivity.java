/*
 * Lets the user pick a gallery image or take a new photo and returns its Uri to the caller,
 * optionally after a crop step. Storage permission gates the MediaStore query; once granted, a
 * cursor sorted newest-first backs the grid, where position 0 is a camera tile and position n is
 * cursor row n - 1. Thumbnails decode on AsyncTasks bound to each recycled ImageView through keyed
 * view tags, and finished bitmaps go into a bounded access-ordered cache. A picked image returns
 * at once with RESPONSE_CHOOSE_IMAGE or goes to a crop activity first, and cropUri carries the
 * image between the camera, crop and result steps.
 */
package com.dalvetia.calendar.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.dalvetia.calendar.utils.StorageUtil;
import com.dalvetia.calendar.values.Codes;
import com.zhy.changeskin.SkinManager;

import java.util.LinkedHashMap;
import java.util.Map;

import zwp.library.app.ZPActionBarActivity;

public class ImageChooseActivity extends ZPActionBarActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Intent extras read in onCreate: whether to crop, and the crop output size, which defaults to
     * 300 by 300 when absent.
     */
    public static final String CROP_KEY = "crop";

    public static final String CROP_WIDTH_KEY = "crop_width_key";
    public static final String CROP_HEIGHT_KEY = "crop_height_key";
    public static final int CROP_WIDTH = 300;
    public static final int CROP_HEIGHT = 300;

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;

    private Cursor cursor;
    private GridView gridView;
    private ContentResolver contentResolver;

    private boolean needCrop;
    private int cropWidth;
    private int cropHeight;
    /**
     * Holds the gallery row the camera writes to after a camera tap, then the crop output file
     * once imageCrop runs; onActivityResult returns whichever it holds at that moment.
     */
    private Uri cropUri;

    /**
     * LRU cache of up to CACHE_NUM thumbnails, keyed by URI string.
     */
    private Map<String, Bitmap> imageCache = new CachedLinkedHashMap<>(CACHE_NUM);
    public static final int CACHE_NUM = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_choose);

        getZPActionBar().setTitle(R.string.image);

        contentResolver = getContentResolver();

        gridView = (GridView) findViewById(R.id.image_choose_grid);
        gridView.setOnItemClickListener(this);

        Intent intent = getIntent();
        needCrop = intent.getBooleanExtra(CROP_KEY, false);
        cropWidth = intent.getIntExtra(CROP_WIDTH_KEY, CROP_WIDTH);
        cropHeight = intent.getIntExtra(CROP_HEIGHT_KEY, CROP_HEIGHT);

        // The media cursor and adapter are created only with storage permission. Otherwise the
        // result arrives in onRequestPermissionsResult under code REQUEST_PERMISSION.
        if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            gridView.setAdapter(new ImageChooseAdapter());
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Codes.REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_PERMISSION must match the requestCode passed in onCreate. A denial closes the
        // screen.
        if (Codes.REQUEST_PERMISSION == requestCode) {
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
                gridView.setAdapter(new ImageChooseAdapter());
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor stays null if permission was never granted, hence the null check.
        if (cursor != null && (!cursor.isClosed())) {
            cursor.close();
        }
        imageCache.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the camera tile; every other grid position maps to the cursor row one
        // below it.
        if (position == 0) {
            // A new gallery row for the camera to write into, so the result can be queried like a
            // picked image.
            cropUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cropUri), REQUEST_CAMERA);
        } else {
            // Tapping position 3 reads cursor row 2, and the image is addressed by that row's _ID
            // appended to the external images Uri.
            if (cursor.moveToPosition(position - 1)) {
                int imageid = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Files.FileColumns._ID));
                Uri uri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageid
                                + "");
                if (needCrop) {
                    imageCrop(uri);
                } else {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    // Result code RESPONSE_CHOOSE_IMAGE is used rather than RESULT_OK, so callers
                    // must test for it.
                    setResult(Codes.RESPONSE_CHOOSE_IMAGE, intent);
                    onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancelled camera or crop, leaves the screen
        // open with nothing returned.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    if (needCrop) {
                        // The camera wrote its photo to the gallery row held in cropUri, set in
                        // onItemClick. imageCrop then points cropUri at the crop output.
                        imageCrop(cropUri);
                    }
                    break;
            }
            // Reached for a finished crop, or for a camera shot when no crop is wanted; a camera
            // shot that started a crop returns only when the crop's own result arrives with
            // REQUEST_CROP.
            if (requestCode == REQUEST_CROP || (!needCrop)) {
                Intent intent = new Intent();
                intent.setData(cropUri);
                setResult(Codes.RESPONSE_CHOOSE_IMAGE, intent);
                onBackPressed();
            }
        }
    }

    /**
     * Decodes one thumbnail off the main thread from the image Uri and its MediaStore orientation
     * value, then shows it and caches it under the Uri string.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private Uri uri;
        private String orientation;

        ImageLoadTask(ImageView imageView, Uri uri, String orientation) {
            this.imageView = imageView;
            this.uri = uri;
            this.orientation = orientation;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (imageView == null)
                return null;
            return GraphicUtil.getSizedImage(contentResolver, uri, this.orientation, 200);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageCache.put(uri.toString(), bitmap);
            }
            // The task clears its slot only if the view still points at this task, so a view
            // already rebound to a newer task keeps that task's tag.
            if (imageView.getTag(R.id.imageview_task).equals(this))
                imageView.setTag(R.id.imageview_task, null);
        }
    }

    private class ImageChooseAdapter extends BaseAdapter {
        private int side;

        ImageChooseAdapter() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int padding = getResources().getDimensionPixelSize(
                    R.dimen.image_choose_item_padding);
            // Three columns minus padding on both sides: a 1080-pixel-wide screen with 8-pixel
            // padding gives 1080 / 3 - 16 = 344 pixels, used as the height of every tile.
            side = metrics.widthPixels / 3 - padding * 2;
        }

        @Override
        public int getCount() {
            // One extra item for the camera tile ahead of all cursor rows.
            return cursor.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep the camera layout from being recycled into an image tile and the
            // reverse.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = View.inflate(ImageChooseActivity.this,
                            R.layout.item_image_choose_camera, null);
                    ViewGroup viewGroup = (ViewGroup) convertView
                            .findViewById(R.id.item_image_choose_camera_layout);
                    viewGroup.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, side));
                    // The skin is applied once, when the camera tile is first inflated; a recycled
                    // camera view keeps it.
                    SkinManager.getInstance().injectSkin(viewGroup);
                }
            } else {
                ImageView imageView;
                if (convertView == null) {
                    convertView = View.inflate(ImageChooseActivity.this,
                            R.layout.item_image_choose_grid, null);
                    imageView = (ImageView) convertView
                            .findViewById(R.id.item_image_choose_grid_image);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, side));
                    // The row view's plain tag holds its ImageView, while the ImageView's keyed
                    // tags hold its pending task and bound Uri.
                    convertView.setTag(imageView);
                } else {
                    imageView = (ImageView) convertView.getTag();
                }
                // A recycled view may still be loading an earlier row. That task is cancelled and
                // both keyed tags are cleared, so the Uri check below treats the view as unbound
                // and starts a new load.
                ImageLoadTask task = (ImageLoadTask) imageView.getTag(R.id.imageview_task);
                if (task != null && (!task.isCancelled())) {
                    task.cancel(true);
                    imageView.setTag(R.id.imageview_task, null);
                    imageView.setTag(R.id.imageview_uri, null);
                }
                if (cursor.moveToPosition(position - 1)) {
                    int imageid = cursor
                            .getInt(cursor
                                    .getColumnIndex(MediaStore.Files.FileColumns._ID));
                    Uri uri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            imageid + "");
                    String orientation = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                    // A cache hit is shown at once with no task; the get also marks that entry as
                    // most recently used.
                    Bitmap bitmap = imageCache.get(uri.toString());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(R.id.imageview_uri, uri);
                        return convertView;
                    }
                    Uri old = (Uri) imageView.getTag(R.id.imageview_uri);
                    // A load starts only when the view is unbound or bound to a different image,
                    // and the placeholder covers the tile until the task finishes.
                    if (old == null || (!old.equals(uri))) {
                        imageView
                                .setImageResource(R.drawable.icon_image_choose_padding_default);
                        imageView.setTag(R.id.imageview_uri, uri);
                        task = new ImageLoadTask(imageView, uri, orientation);
                        imageView.setTag(R.id.imageview_task, task);
                        task.execute();
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Launches the system crop activity for the given image with a 1:1 aspect scaled to cropWidth
     * by cropHeight, writing a JPEG to a fixed file in the cache directory; a null Uri does
     * nothing.
     */
    private void imageCrop(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", cropWidth);
            intent.putExtra("outputY", cropHeight);
            intent.putExtra("scale", true);
            // Every crop writes to the same file name, so each crop replaces the previous one's
            // output.
            cropUri = Uri.parse("file:///" + StorageUtil.getCacheDirectory(this) + "/" + "crop_image.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * A LinkedHashMap in access order, set by the third constructor argument, that drops its least
     * recently used entry whenever a put leaves it above maxCapacity; with the limit of 100, the
     * 101st distinct key evicts the entry read or written longest ago.
     */
    private class CachedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = 6893166034306590298L;
        private int maxCapacity;

        CachedLinkedHashMap(int maxCapacity) {
            super(16, 0.75f, true);
            this.maxCapacity = maxCapacity;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return super.size() > maxCapacity;
        }
    }
}
