/*
 * Declares a one-method contract that takes an Android Bitmap and returns a Bitmap.
 */
package bitmapfilter;

import android.graphics.Bitmap;

public interface BitmapFilter 
{
	public Bitmap applyFilter(Bitmap bitmap);
}
