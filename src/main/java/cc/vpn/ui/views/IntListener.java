/*
 * Callback contract that hands a single int value to a listener.
 */
package cc.vpn.ui.views;

public interface IntListener {
    public void onValue(int value);
}
