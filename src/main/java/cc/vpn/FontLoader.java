/*
 * Builds a Typeface from a font file whose path is given relative to the application's assets
 * folder.
 */
package cc.vpn;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a font from the application assets.
 */
public final class FontLoader {
    private FontLoader() {
    }

    public static Typeface load(Context context, String asset) {
        return Typeface.createFromAsset(context.getAssets(), asset);
    }
}
