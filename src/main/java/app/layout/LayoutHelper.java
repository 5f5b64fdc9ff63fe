/*
 * Offers a no-op hook that accepts a view group and returns.
 */
package app.layout;

import android.view.ViewGroup;

public class LayoutHelper
{
    // Intentionally does nothing.
    public static void prepareGroup(ViewGroup parent)
    {
        return;
    }
}
