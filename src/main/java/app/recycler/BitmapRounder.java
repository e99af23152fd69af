/*
 * Picasso transformation that redraws each bitmap it is given with corners rounded to a 20-pixel
 * radius. It returns a new ARGB_8888 bitmap and recycles the source, and key() gives Picasso a
 * fixed cache key for this shape.
 */
package app.recycler;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public final class BitmapRounder implements com.squareup.picasso.Transformation {
    public final Bitmap transform(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(rounded).drawRoundRect(new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight()), 20.0f, 20.0f, paint);
        // createBitmap produces a separate bitmap here, so the source is recycled and must not be
        // used after this call.
        if (bitmap != rounded) {
            bitmap.recycle();
        }
        return rounded;
    }

    @Override
    public final String key() {
        return "rounded20";
    }
}
