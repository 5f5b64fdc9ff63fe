/*
 * Draws a rounded box filled with a dark-to-light green diagonal gradient, with an optional
 * country flag anchored at its bottom-right corner. The path and gradient are sized to the view in
 * onSizeChanged and reused by onDraw. setCountry loads the flag from assets, fades its left half
 * to transparent and caches the result for drawing.
 */
package cc.vpn.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.apache.commons.lang3.StringUtils;
import cc.vpn.R;
import cc.vpn.domain.Country;
import cc.vpn.ui.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;

public class StatusBoxView extends LinearLayout {
    private Path roundPath;
    private Paint paint;
    private LinearGradient gradient;
    private int startColor = Color.rgb(0, 0x66, 0);
    private int endColor = Color.rgb(0, 0xCC, 0);
    private Country country;
    private Bitmap flagBitmap;

    public StatusBoxView(Context context) {
        super(context);
        initShape(context);
    }

    public StatusBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape(context);
    }

    public StatusBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShape(context);
    }

    private void initShape(Context context) {
        // Clearing this flag lets onDraw run for this layout.
        setWillNotDraw(false);

        // Width and height are still 0 during construction, so this path and gradient stay empty
        // until onSizeChanged rebuilds them at the real size.
        if (roundPath == null) {
            roundPath = new Path();
            roundPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, Path.Direction.CW);
        }

        if (gradient == null) {
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
        }

        paint = new Paint();
        paint.setShader(gradient);

        // Outside the layout editor a null country returns early; in edit mode this loads a sample
        // flag for the preview.
        setCountry(null);
    }
    
    /**
     * Returns null when the asset cannot be opened or decoded. An opened stream is closed whether
     * or not decoding succeeds.
     */
    public Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap result = null;
        InputStream stream = null;
        
        try {
            stream = context.getAssets().open(path);
            result = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public Country getCountry() {
        return country;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(roundPath, paint);

        if (flagBitmap != null) {
            // Three quarters of the flag lies inside the view and the rest hangs past the right
            // edge: a 64-pixel flag in a 300-pixel view starts at x = 252. The flag's bottom meets
            // the view's bottom.
            int x = getWidth() - (int) (flagBitmap.getWidth() * 0.75);
            int y = getHeight() - flagBitmap.getHeight();

            // Clipping comes after the background is drawn, so only the flag is trimmed to the
            // rounded corners.
            canvas.clipPath(roundPath);
            canvas.drawBitmap(flagBitmap, x, y, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilt at the new size; the existing paint is kept and only given the new shader.
        roundPath = new Path();
        roundPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10, 10, Path.Direction.CW);
        gradient = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);

        paint.setShader(gradient);
    }

    public void setCountry(Country country) {
    	// A null country is ignored outside edit mode, which keeps the previous country and flag.
    	if (country == null && !isInEditMode()) {
    		// Do nothing for NULL Country
    		return;
    	}
    	
        this.country = country;
        Bitmap flag = null;

        if (isInEditMode()) {
            flag = BitmapFactory.decodeResource(getResources(), R.drawable.bg_flag);
        } else {
            int flagSize = DisplayUtils.getFlagSize(getContext());
            // With flagSize 48 and code "DE" the path is countries/48/48x48_DE.png. normalizeSpace
            // trims the code and collapses whitespace inside it.
            flag = loadAssetBitmap(getContext(), String.format("countries/%d/%dx%d_%s.png", flagSize, flagSize, flagSize, StringUtils.normalizeSpace(country.getCode())));
        }

        // A missing or undecodable flag clears the cached bitmap, so onDraw draws only the box.
        if (flag == null) {
            flagBitmap = null;
            return;
        }

        // A separate ARGB_8888 bitmap receives the flag, so the fade can erase its pixels while
        // the decoded flag is left unchanged.
        Bitmap newBitmap = Bitmap.createBitmap(flag.getWidth(), flag.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(flag, 0, 0, null);

        // forming the gradient
        Shader shader = new LinearGradient(0, 0, flag.getWidth() / 2, 0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);

        // DST_OUT removes the copy's pixels in proportion to the gradient's alpha. Pixels are
        // fully erased at x = 0 and untouched from half the flag's width onward, where CLAMP holds
        // the transparent end color.
        Paint paintShader = new Paint();
        paintShader.setShader(shader);
        paintShader.setColor(Color.BLACK);
        paintShader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // drawing masks
        canvas.drawRect(0, 0, flag.getWidth(), flag.getHeight(), paintShader);

        flagBitmap = newBitmap;
    }
}
