/*
 * Static helpers with no state of their own: window and keyboard calls go through the given
 * activity, flag paths are built from one fixed flag size, and capacity colours compare against
 * thresholds from the configuration UserRegistry holds, with defaults when a value is unset.
 */
package cc.vpn.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.state.ConfigCache;
import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.domain.VpnServer;

import org.apache.commons.lang3.StringUtils;

/**
 * Display helpers shared by the screens: dialog layout, keyboard, flags and capacity colours.
 */
public final class DisplayUtils {
    /** Flags are shipped in one size, under assets/countries/48. */
    private static final int FLAG_SIZE = 48;

    private DisplayUtils() {
    }

    /**
     * Where the resources ask for dialogs (bool/dialogs), sizes the activity window as a dialog
     * and returns true; otherwise leaves it full screen and returns false.
     */
    public static boolean applyDialogLayout(Context context) {
        // A context that is not an activity has no window to resize, so it always gets false, as
        // do devices whose resources leave bool/dialogs false.
        if (!(context instanceof Activity) || !context.getResources().getBoolean(R.bool.dialogs))
            return false;
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Each side is capped at 600 dp and at the screen: with density 2.0 on a 1080x1920 screen,
        // width is min(1080, 1200) = 1080 and height min(1920, 1200) = 1200.
        params.width = Math.min(dm.widthPixels, Math.round(600 * dm.density));
        params.height = Math.min(dm.heightPixels, Math.round(600 * dm.density));
        ((Activity) context).getWindow().setAttributes(params);
        return true;
    }

    public static void hideKeyboard(Activity activity) {
        // A null activity is ignored, so callers need not check.
        if (activity == null)
            return;
        final View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, and the keyboard is left as it
        // is.
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getFlagSize(Context context) {
        return FLAG_SIZE;
    }

    /**
     * The flag size as it appears in the flag file names, e.g. "48x48".
     */
    public static String getFlagSizeString(Context context) {
        final int size = getFlagSize(context);
        return size + "x" + size;
    }

    /**
     * Red below the configured minimum capacity, orange below the optimum, green from there.
     */
    public static int getCapacityColor(Context context, int capacity) {
        final ConfigCache config = UserRegistry.getConfig();
        // Defaults apply when the configuration has no value: with 40 and 80, a capacity of 39 is
        // red, 40 to 79 orange and 80 or more green.
        final int minCapacity = config.getInt("min_capacity", 40);
        final int optCapacity = config.getInt("opt_capacity", 80);
        int colorId;
        if (capacity < minCapacity)
            colorId = R.color.message_error_fg;
        else if (capacity < optCapacity)
            colorId = R.color.message_warning_fg;
        else
            colorId = R.color.message_success_fg;
        return context.getResources().getColor(colorId);
    }

    /**
     * The flag of the server's country, in the path form StatusBoxView opens.
     */
    public static String getCountryFlagUrl(Context context, VpnServer server) {
        final int size = getFlagSize(context);
        return String.format("assets://countries/%d/%dx%d_%s.png", size, size, size,
                StringUtils.normalizeSpace(server.getCountry().getCode()));
    }

    public static float getDensityScale(Context context) {
        // Device pixels per density-independent pixel, for example 2.0 where 1 dp is drawn as 2
        // px.
        return context.getResources().getDisplayMetrics().density;
    }
}
