/*
 * Exposes color resource ids as public static final int fields, each copied from the field of the
 * same name in app.test.R.color during class initialization. Most are set by field initializers.
 * The four base sign-in button text colors, common_google_signin_btn_text_dark and _light and
 * common_plus_signin_btn_text_dark and _light, are declared without one and are set in the static
 * block, which runs after every initializer above it. The ints identify resources and are not ARGB
 * colors; a caller resolves one through a Context's Resources to get the actual color or color
 * state list.
 */
package app.resources2;

import android.support.annotation.ColorRes;

/**
 * Holds only static ids and computes nothing beyond copying R values, so adding a color means
 * adding a field bound to its R.color entry.
 */
public final class ThemeColors {

    @ColorRes public static final int abc_background_cache_hint_selector_material_dark = app.test.R.color.abc_background_cache_hint_selector_material_dark;
    @ColorRes public static final int abc_background_cache_hint_selector_material_light = app.test.R.color.abc_background_cache_hint_selector_material_light;
    @ColorRes public static final int abc_color_highlight_material = app.test.R.color.abc_color_highlight_material;
    @ColorRes public static final int abc_input_method_navigation_guard = app.test.R.color.abc_input_method_navigation_guard;
    @ColorRes public static final int abc_primary_text_disable_only_material_dark = app.test.R.color.abc_primary_text_disable_only_material_dark;
    @ColorRes public static final int abc_primary_text_disable_only_material_light = app.test.R.color.abc_primary_text_disable_only_material_light;
    @ColorRes public static final int abc_primary_text_material_dark = app.test.R.color.abc_primary_text_material_dark;
    @ColorRes public static final int abc_primary_text_material_light = app.test.R.color.abc_primary_text_material_light;
    /**
     * abc_search_url_text sits beside its normal, pressed and selected entries; each is a separate
     * id, and nothing in this class links them.
     */
    @ColorRes public static final int abc_search_url_text = app.test.R.color.abc_search_url_text;
    @ColorRes public static final int abc_search_url_text_normal = app.test.R.color.abc_search_url_text_normal;
    @ColorRes public static final int abc_search_url_text_pressed = app.test.R.color.abc_search_url_text_pressed;
    @ColorRes public static final int abc_search_url_text_selected = app.test.R.color.abc_search_url_text_selected;
    @ColorRes public static final int abc_secondary_text_material_dark = app.test.R.color.abc_secondary_text_material_dark;
    @ColorRes public static final int abc_secondary_text_material_light = app.test.R.color.abc_secondary_text_material_light;
    /**
     * Dark and light variants are separate ids; the caller chooses one for the current theme.
     */
    @ColorRes public static final int accent_material_dark = app.test.R.color.accent_material_dark;
    @ColorRes public static final int accent_material_light = app.test.R.color.accent_material_light;
    @ColorRes public static final int background_floating_material_dark = app.test.R.color.background_floating_material_dark;
    @ColorRes public static final int background_floating_material_light = app.test.R.color.background_floating_material_light;
    @ColorRes public static final int background_material_dark = app.test.R.color.background_material_dark;
    @ColorRes public static final int background_material_light = app.test.R.color.background_material_light;
    @ColorRes public static final int bright_foreground_disabled_material_dark = app.test.R.color.bright_foreground_disabled_material_dark;
    @ColorRes public static final int bright_foreground_disabled_material_light = app.test.R.color.bright_foreground_disabled_material_light;
    @ColorRes public static final int bright_foreground_inverse_material_dark = app.test.R.color.bright_foreground_inverse_material_dark;
    @ColorRes public static final int bright_foreground_inverse_material_light = app.test.R.color.bright_foreground_inverse_material_light;
    @ColorRes public static final int bright_foreground_material_dark = app.test.R.color.bright_foreground_material_dark;
    @ColorRes public static final int bright_foreground_material_light = app.test.R.color.bright_foreground_material_light;
    @ColorRes public static final int button_material_dark = app.test.R.color.button_material_dark;
    @ColorRes public static final int button_material_light = app.test.R.color.button_material_light;
    @ColorRes public static final int common_action_bar_splitter = app.test.R.color.common_action_bar_splitter;
    /**
     * Has no initializer, so it must be assigned exactly once in the static block; its _default,
     * _disabled, _focused and _pressed neighbours below are initialized inline instead.
     */
    @ColorRes public static final int common_google_signin_btn_text_dark;
    /**
     * If app.test.R.color.common_google_signin_btn_text_dark_default is a compile-time constant,
     * so is this field, and its value is copied into callers at compile time; those callers keep
     * the old id until they are recompiled.
     */
    @ColorRes public static final int common_google_signin_btn_text_dark_default = app.test.R.color.common_google_signin_btn_text_dark_default;
    @ColorRes public static final int common_google_signin_btn_text_dark_disabled = app.test.R.color.common_google_signin_btn_text_dark_disabled;
    @ColorRes public static final int common_google_signin_btn_text_dark_focused = app.test.R.color.common_google_signin_btn_text_dark_focused;
    @ColorRes public static final int common_google_signin_btn_text_dark_pressed = app.test.R.color.common_google_signin_btn_text_dark_pressed;
    @ColorRes public static final int common_google_signin_btn_text_light;
    @ColorRes public static final int common_google_signin_btn_text_light_default = app.test.R.color.common_google_signin_btn_text_light_default;
    @ColorRes public static final int common_google_signin_btn_text_light_disabled = app.test.R.color.common_google_signin_btn_text_light_disabled;
    @ColorRes public static final int common_google_signin_btn_text_light_focused = app.test.R.color.common_google_signin_btn_text_light_focused;
    @ColorRes public static final int common_google_signin_btn_text_light_pressed = app.test.R.color.common_google_signin_btn_text_light_pressed;
    /**
     * Like the other three base sign-in colors, this one compiles only if the static block assigns
     * it.
     */
    @ColorRes public static final int common_plus_signin_btn_text_dark;
    @ColorRes public static final int common_plus_signin_btn_text_dark_default = app.test.R.color.common_plus_signin_btn_text_dark_default;
    @ColorRes public static final int common_plus_signin_btn_text_dark_disabled = app.test.R.color.common_plus_signin_btn_text_dark_disabled;
    @ColorRes public static final int common_plus_signin_btn_text_dark_focused = app.test.R.color.common_plus_signin_btn_text_dark_focused;
    @ColorRes public static final int common_plus_signin_btn_text_dark_pressed = app.test.R.color.common_plus_signin_btn_text_dark_pressed;
    @ColorRes public static final int common_plus_signin_btn_text_light;
    @ColorRes public static final int common_plus_signin_btn_text_light_default = app.test.R.color.common_plus_signin_btn_text_light_default;
    @ColorRes public static final int common_plus_signin_btn_text_light_disabled = app.test.R.color.common_plus_signin_btn_text_light_disabled;
    @ColorRes public static final int common_plus_signin_btn_text_light_focused = app.test.R.color.common_plus_signin_btn_text_light_focused;
    @ColorRes public static final int common_plus_signin_btn_text_light_pressed = app.test.R.color.common_plus_signin_btn_text_light_pressed;
    @ColorRes public static final int dim_foreground_disabled_material_dark = app.test.R.color.dim_foreground_disabled_material_dark;
    @ColorRes public static final int dim_foreground_disabled_material_light = app.test.R.color.dim_foreground_disabled_material_light;
    @ColorRes public static final int dim_foreground_material_dark = app.test.R.color.dim_foreground_material_dark;
    @ColorRes public static final int dim_foreground_material_light = app.test.R.color.dim_foreground_material_light;
    @ColorRes public static final int foreground_material_dark = app.test.R.color.foreground_material_dark;
    @ColorRes public static final int foreground_material_light = app.test.R.color.foreground_material_light;
    @ColorRes public static final int highlighted_text_material_dark = app.test.R.color.highlighted_text_material_dark;
    @ColorRes public static final int highlighted_text_material_light = app.test.R.color.highlighted_text_material_light;
    @ColorRes public static final int hint_foreground_material_dark = app.test.R.color.hint_foreground_material_dark;
    @ColorRes public static final int hint_foreground_material_light = app.test.R.color.hint_foreground_material_light;
    /**
     * The numeric suffixes are part of the resource names and match app.test.R.color one to one;
     * this class gives them no meaning.
     */
    @ColorRes public static final int material_blue_grey_800 = app.test.R.color.material_blue_grey_800;
    @ColorRes public static final int material_blue_grey_900 = app.test.R.color.material_blue_grey_900;
    @ColorRes public static final int material_blue_grey_950 = app.test.R.color.material_blue_grey_950;
    @ColorRes public static final int material_deep_teal_200 = app.test.R.color.material_deep_teal_200;
    @ColorRes public static final int material_deep_teal_500 = app.test.R.color.material_deep_teal_500;
    @ColorRes public static final int material_grey_100 = app.test.R.color.material_grey_100;
    @ColorRes public static final int material_grey_300 = app.test.R.color.material_grey_300;
    @ColorRes public static final int material_grey_50 = app.test.R.color.material_grey_50;
    @ColorRes public static final int material_grey_600 = app.test.R.color.material_grey_600;
    @ColorRes public static final int material_grey_800 = app.test.R.color.material_grey_800;
    @ColorRes public static final int material_grey_850 = app.test.R.color.material_grey_850;
    @ColorRes public static final int material_grey_900 = app.test.R.color.material_grey_900;
    @ColorRes public static final int primary_dark_material_dark = app.test.R.color.primary_dark_material_dark;
    @ColorRes public static final int primary_dark_material_light = app.test.R.color.primary_dark_material_light;
    @ColorRes public static final int primary_material_dark = app.test.R.color.primary_material_dark;
    @ColorRes public static final int primary_material_light = app.test.R.color.primary_material_light;
    @ColorRes public static final int primary_text_default_material_dark = app.test.R.color.primary_text_default_material_dark;
    @ColorRes public static final int primary_text_default_material_light = app.test.R.color.primary_text_default_material_light;
    @ColorRes public static final int primary_text_disabled_material_dark = app.test.R.color.primary_text_disabled_material_dark;
    @ColorRes public static final int primary_text_disabled_material_light = app.test.R.color.primary_text_disabled_material_light;
    @ColorRes public static final int ripple_material_dark = app.test.R.color.ripple_material_dark;
    @ColorRes public static final int ripple_material_light = app.test.R.color.ripple_material_light;
    @ColorRes public static final int secondary_text_default_material_dark = app.test.R.color.secondary_text_default_material_dark;
    @ColorRes public static final int secondary_text_default_material_light = app.test.R.color.secondary_text_default_material_light;
    @ColorRes public static final int secondary_text_disabled_material_dark = app.test.R.color.secondary_text_disabled_material_dark;
    @ColorRes public static final int secondary_text_disabled_material_light = app.test.R.color.secondary_text_disabled_material_light;
    @ColorRes public static final int switch_thumb_disabled_material_dark = app.test.R.color.switch_thumb_disabled_material_dark;
    @ColorRes public static final int switch_thumb_disabled_material_light = app.test.R.color.switch_thumb_disabled_material_light;
    @ColorRes public static final int switch_thumb_material_dark = app.test.R.color.switch_thumb_material_dark;
    @ColorRes public static final int switch_thumb_material_light = app.test.R.color.switch_thumb_material_light;
    @ColorRes public static final int switch_thumb_normal_material_dark = app.test.R.color.switch_thumb_normal_material_dark;
    @ColorRes public static final int switch_thumb_normal_material_light = app.test.R.color.switch_thumb_normal_material_light;

    static {
        // These four values are not constant expressions, so they cannot serve as switch case
        // labels, and each read fetches the field at run time; until this block runs they hold 0.
        common_google_signin_btn_text_dark = app.test.R.color.common_google_signin_btn_text_dark;
        common_google_signin_btn_text_light = app.test.R.color.common_google_signin_btn_text_light;
        common_plus_signin_btn_text_dark = app.test.R.color.common_plus_signin_btn_text_dark;
        // Static initializers run in source order, so by this point every inline-initialized field
        // above already holds its id.
        common_plus_signin_btn_text_light = app.test.R.color.common_plus_signin_btn_text_light;
    }
}
