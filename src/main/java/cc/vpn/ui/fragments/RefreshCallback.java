/*
 * Interface with one no-argument refresh method; each implementer decides what refreshing does.
 */
package cc.vpn.ui.fragments;

public interface RefreshCallback {

    public void refresh();
}
