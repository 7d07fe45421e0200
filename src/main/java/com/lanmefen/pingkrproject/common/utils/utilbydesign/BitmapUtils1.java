/*
 * Produces new ARGB_8888 bitmaps cut from a source image. The shapes are a centred circle, a
 * rounded rectangle of the full size, or a centred square scaled to a given edge length. The
 * circle and the rounded rectangle first draw a mask shape, then draw the source with SRC_IN, so
 * only pixels inside the mask remain.
 */
package com.lanmefen.pingkrproject.common.utils.utilbydesign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片裁剪：圆形头像、圆角、中心正方形
 */
public class BitmapUtils1 {

    /**
     * 以短边为直径，从中心裁出圆形
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int diameter = Math.min(width, height);
        int left = (width - diameter) / 2;
        // For a 200x120 image, the diameter is 120, left is 40 and top is 0, so the middle 120x120
        // square is used.
        int top = (height - diameter) / 2;
        Rect src = new Rect(left, top, left + diameter, top + diameter);
        Rect dst = new Rect(0, 0, diameter, diameter);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        // SRC_IN is set only after the circle is drawn. It keeps source pixels only where the
        // circle left opaque pixels, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 圆角裁剪
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float rx, float ry) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // rx and ry are the corner radii in pixels along x and y.
        canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 从中心裁出正方形并缩放到edgeLength，bitmap为null时返回null
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        // A non-positive edge also returns null, because createScaledBitmap would throw for an
        // empty size.
        if (bitmap == null || edgeLength <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        // Filtering smooths the result when scaling.
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }
}
