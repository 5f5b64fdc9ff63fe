/*
 * Exposes string resource ids as public static final int fields, each copied from the field of the
 * same name in app.test.R.string when the class is initialized. Most take their value from a field
 * initializer. The common_* ids are declared without one and are assigned in the static block at
 * the end, which runs once, after the initializers above it. Callers pass these ids to Android
 * resource lookups to get the localized text; the ints are ids, not strings.
 */
package app.resources2;

import android.support.annotation.StringRes;

/**
 * Declares only static fields, so callers read them as StringResources.name and have no instance
 * state to create; being final, the class cannot be subclassed.
 */
public final class StringResources {

    /**
     * If app.test.R.string.abc_action_bar_home_description is itself a compile-time constant, this
     * field is one too, and the compiler copies its value into each caller; callers then keep the
     * old id until they are recompiled.
     */
    @StringRes public static final int abc_action_bar_home_description = app.test.R.string.abc_action_bar_home_description;
    @StringRes public static final int abc_action_bar_home_description_format = app.test.R.string.abc_action_bar_home_description_format;
    @StringRes public static final int abc_action_bar_home_subtitle_description_format = app.test.R.string.abc_action_bar_home_subtitle_description_format;
    @StringRes public static final int abc_action_bar_up_description = app.test.R.string.abc_action_bar_up_description;
    @StringRes public static final int abc_action_menu_overflow_description = app.test.R.string.abc_action_menu_overflow_description;
    @StringRes public static final int abc_action_mode_done = app.test.R.string.abc_action_mode_done;
    @StringRes public static final int abc_activity_chooser_view_see_all = app.test.R.string.abc_activity_chooser_view_see_all;
    @StringRes public static final int abc_activitychooserview_choose_application = app.test.R.string.abc_activitychooserview_choose_application;
    @StringRes public static final int abc_search_hint = app.test.R.string.abc_search_hint;
    @StringRes public static final int abc_searchview_description_clear = app.test.R.string.abc_searchview_description_clear;
    @StringRes public static final int abc_searchview_description_query = app.test.R.string.abc_searchview_description_query;
    @StringRes public static final int abc_searchview_description_search = app.test.R.string.abc_searchview_description_search;
    @StringRes public static final int abc_searchview_description_submit = app.test.R.string.abc_searchview_description_submit;
    @StringRes public static final int abc_searchview_description_voice = app.test.R.string.abc_searchview_description_voice;
    @StringRes public static final int abc_shareactionprovider_share_with = app.test.R.string.abc_shareactionprovider_share_with;
    @StringRes public static final int abc_shareactionprovider_share_with_application = app.test.R.string.abc_shareactionprovider_share_with_application;
    @StringRes public static final int abc_toolbar_collapse_description = app.test.R.string.abc_toolbar_collapse_description;
    /**
     * This field and every common_* field after it, through common_signin_button_text_long, has no
     * initializer, so Java requires each to be assigned exactly once in the static block below;
     * dropping or duplicating an assignment there is a compile error.
     */
    @StringRes public static final int common_google_play_services_api_unavailable_text;
    @StringRes public static final int common_google_play_services_enable_button;
    @StringRes public static final int common_google_play_services_enable_text;
    @StringRes public static final int common_google_play_services_enable_title;
    @StringRes public static final int common_google_play_services_install_button;
    /**
     * The phone and tablet variants are separate ids, and nothing here picks between them; the
     * caller chooses one.
     */
    @StringRes public static final int common_google_play_services_install_text_phone;
    @StringRes public static final int common_google_play_services_install_text_tablet;
    @StringRes public static final int common_google_play_services_install_title;
    @StringRes public static final int common_google_play_services_invalid_account_text;
    @StringRes public static final int common_google_play_services_invalid_account_title;
    @StringRes public static final int common_google_play_services_network_error_text;
    @StringRes public static final int common_google_play_services_network_error_title;
    @StringRes public static final int common_google_play_services_notification_ticker;
    @StringRes public static final int common_google_play_services_resolution_required_text;
    @StringRes public static final int common_google_play_services_resolution_required_title;
    @StringRes public static final int common_google_play_services_restricted_profile_text;
    @StringRes public static final int common_google_play_services_restricted_profile_title;
    @StringRes public static final int common_google_play_services_sign_in_failed_text;
    @StringRes public static final int common_google_play_services_sign_in_failed_title;
    @StringRes public static final int common_google_play_services_unknown_issue;
    @StringRes public static final int common_google_play_services_unsupported_text;
    @StringRes public static final int common_google_play_services_unsupported_title;
    @StringRes public static final int common_google_play_services_update_button;
    @StringRes public static final int common_google_play_services_update_text;
    @StringRes public static final int common_google_play_services_update_title;
    @StringRes public static final int common_google_play_services_updating_text;
    @StringRes public static final int common_google_play_services_updating_title;
    @StringRes public static final int common_google_play_services_wear_update_text;
    @StringRes public static final int common_open_on_phone;
    @StringRes public static final int common_signin_button_text;
    @StringRes public static final int common_signin_button_text_long;
    /**
     * Although it is declared after the blank fields, this initializer runs before the static
     * block, because static initializers execute in source order; no field here reads another, so
     * the order has no visible effect.
     */
    @StringRes public static final int status_bar_notification_info_overflow = app.test.R.string.status_bar_notification_info_overflow;

    static {
        // Values assigned here are never constant expressions, so unlike the inline-initialized
        // fields they cannot be case labels in a switch, and every read loads the field at run
        // time.
        common_google_play_services_api_unavailable_text = app.test.R.string.common_google_play_services_api_unavailable_text;
        common_google_play_services_enable_button = app.test.R.string.common_google_play_services_enable_button;
        common_google_play_services_enable_text = app.test.R.string.common_google_play_services_enable_text;
        common_google_play_services_enable_title = app.test.R.string.common_google_play_services_enable_title;
        common_google_play_services_install_button = app.test.R.string.common_google_play_services_install_button;
        common_google_play_services_install_text_phone = app.test.R.string.common_google_play_services_install_text_phone;
        common_google_play_services_install_text_tablet = app.test.R.string.common_google_play_services_install_text_tablet;
        common_google_play_services_install_title = app.test.R.string.common_google_play_services_install_title;
        common_google_play_services_invalid_account_text = app.test.R.string.common_google_play_services_invalid_account_text;
        common_google_play_services_invalid_account_title = app.test.R.string.common_google_play_services_invalid_account_title;
        common_google_play_services_network_error_text = app.test.R.string.common_google_play_services_network_error_text;
        common_google_play_services_network_error_title = app.test.R.string.common_google_play_services_network_error_title;
        common_google_play_services_notification_ticker = app.test.R.string.common_google_play_services_notification_ticker;
        common_google_play_services_resolution_required_text = app.test.R.string.common_google_play_services_resolution_required_text;
        common_google_play_services_resolution_required_title = app.test.R.string.common_google_play_services_resolution_required_title;
        common_google_play_services_restricted_profile_text = app.test.R.string.common_google_play_services_restricted_profile_text;
        common_google_play_services_restricted_profile_title = app.test.R.string.common_google_play_services_restricted_profile_title;
        common_google_play_services_sign_in_failed_text = app.test.R.string.common_google_play_services_sign_in_failed_text;
        common_google_play_services_sign_in_failed_title = app.test.R.string.common_google_play_services_sign_in_failed_title;
        common_google_play_services_unknown_issue = app.test.R.string.common_google_play_services_unknown_issue;
        common_google_play_services_unsupported_text = app.test.R.string.common_google_play_services_unsupported_text;
        common_google_play_services_unsupported_title = app.test.R.string.common_google_play_services_unsupported_title;
        common_google_play_services_update_button = app.test.R.string.common_google_play_services_update_button;
        common_google_play_services_update_text = app.test.R.string.common_google_play_services_update_text;
        common_google_play_services_update_title = app.test.R.string.common_google_play_services_update_title;
        common_google_play_services_updating_text = app.test.R.string.common_google_play_services_updating_text;
        common_google_play_services_updating_title = app.test.R.string.common_google_play_services_updating_title;
        common_google_play_services_wear_update_text = app.test.R.string.common_google_play_services_wear_update_text;
        common_open_on_phone = app.test.R.string.common_open_on_phone;
        common_signin_button_text = app.test.R.string.common_signin_button_text;
        // Until this block has run, the blank fields hold 0, so code that reads them during a
        // cycle of class initialization would get 0 instead of an id.
        common_signin_button_text_long = app.test.R.string.common_signin_button_text_long;
    }
}
