/*
 * Implements every IabCallback method with an empty body, so a holder can always call its callback
 * without null checks, and a subclass need override only the events it wants.
 */
package cc.vpn.billing;

import java.util.List;

/**
 * No-op IabCallback, used while no screen listens.
 */
public class IabCallbackAdapter implements IabCallback {

    @Override
    public void onInventoryLoaded(List products, Inventory inventory) {
    }

    @Override
    public void onLoadingChanged(boolean available) {
    }

    @Override
    public void onSetupFinished(boolean succeeded) {
    }

    @Override
    public void onPurchaseFinished(boolean succeeded) {
    }
}
