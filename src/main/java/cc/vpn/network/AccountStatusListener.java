/*
 * Callbacks that AccountStatusReceiver calls, one for each account, server or variables broadcast
 * action.
 */
package cc.vpn.network;

public interface AccountStatusListener {

    public void onServerCountUpdated(int count);

    public void onAuthFailed();

    public void onLogin();

    public void onStatusUpdated();

    public void onVariablesUpdated();
}
