/*
 * Stand-in for the Play store's purchase screen, which can't be had: it asks the billing service
 * stand-in for its answer and returns it at once. Every purchase ends unpaid.
 */
package cc.vpn.stub.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // No INAPP_PURCHASE_DATA or signature is ever returned, unlike the store after a payment.
        setResult(RESULT_OK, InAppBillingService.get().pay(intent.getStringExtra(InAppBillingService.EXTRA_SKU),
                intent.getStringExtra(InAppBillingService.EXTRA_TYPE)));
        finish();
    }
}
