/*
 * Callbacks that the logout dialog makes for its logout and lost-password buttons.
 */
package cc.vpn.ui.dialogs;

public interface LogoutActionListener {

    void onLogout();

    void onLostPassword();
}
