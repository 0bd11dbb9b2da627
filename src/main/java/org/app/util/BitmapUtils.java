/*
 * Bitmap transforms used by the image tasks: rounding corners, and scaling to a fixed size or to a
 * width with proportional height. None of them modifies the input bitmap.
 */
package org.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int round) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Draws an opaque rounded rectangle as the mask, with radius round on both axes.
		canvas.drawRoundRect(new RectF(rect), round, round, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, so the area outside the
		// rounded corners stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getScaleBmp(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width by height with filtering; the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 按宽度等比缩放 */
	public static Bitmap getScaleBmpByWidth(Bitmap bitmap, int width) {
		// Multiplies before dividing so integer math keeps precision: a 400x300 bitmap at width
		// 200 gives 300*200/400 = 150.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
