package cc.vpn.ui.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Listener that handles the image loading progress.
 */
class ImageLoadListener extends SimpleImageLoadingListener {
    /**
     * Fired when the image is fully loaded.
     *
     * @param imageUri the uri of the image.
     * @param view holder for the image.
     * @param loadedImage the {@linkplain Bitmap bitmap} of the loaded image.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // No bitmap means no fade; otherwise the view, which must be an ImageView, fades in over
        // 500 milliseconds.
        if (loadedImage != null) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
