/*
 * Static bitmap helpers: a circular crop, size-limited loading of an image from a content URI with
 * rotation, width-based scaling, and PNG encoding. The methods do not depend on each other and
 * share no state, and none of them recycles the bitmap passed in.
 */
package com.dalvetia.calendar.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class GraphicUtil {

    /**
     * 圆形图片：取中间的正方形，圆外透明
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first to act as a mask. SRC_IN then keeps the image only where the
        // circle already has alpha, so the corners stay transparent.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets are zero or negative, which centres the image. For a 200x100 bitmap, side is
        // 100 and the image is drawn at x -50, y 0, so its middle 100x100 square lands inside the
        // circle.
        canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * 读取图片，按 2 的幂缩小到长边不超过 maxSide 左右，再按 MediaStore 的角度旋转
     *
     * @param orientation 角度（"0"、"90"…），可为 null
     * @return 图片，读取失败时为 null
     */
    public static Bitmap getSizedImage(ContentResolver resolver, Uri uri, String orientation, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and decodes no pixels, so the sample size
            // can be chosen before any pixel memory is used.
            options.inJustDecodeBounds = true;
            InputStream is = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int sample = 1;
            // sample doubles while halving once more would still leave the long side at least
            // maxSide, so the decoded long side never drops below maxSide. With maxSide 1000, a
            // 4000 px side gives sample 4 and 1000 px, and a 3000 px side gives sample 2 and 1500
            // px.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            is = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // A non-numeric orientation throws NumberFormatException, which the RuntimeException
            // catch below turns into a null result.
            int angle = orientation == null ? 0 : Integer.parseInt(orientation);
            if (bitmap == null || angle == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Rotating by 90 or 270 swaps width and height. The true flag filters the pixels so
            // the rotated image is smoother.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按宽度等比缩放
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int newWidth) {
        // Height is computed in integer math, keeping the aspect ratio, truncated and at least 1.
        // Multiplying before dividing keeps precision; for example, a 300x200 bitmap scaled to
        // width 100 gets height 66.
        int height = Math.max(1, bitmap.getHeight() * newWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, newWidth, height, true);
    }

    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and the bytes keep the exact
        // pixels, alpha included.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
