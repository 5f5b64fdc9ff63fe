/*
 * Billing setup starts in onCreate. Once it ends, resumeLoading asks the server for the products,
 * and their SKUs then drive a store inventory query whose result reaches the sign-up screen's
 * callback. verifyPurchase sends a store purchase to the server; valid credentials are saved,
 * in-app items are consumed first, and the completed page is shown. The navigation callbacks swap
 * fragments in the root container or hand over to the login screen.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.RequestCodes;
import cc.vpn.billing.IabCallback;
import cc.vpn.billing.IabCallbackAdapter;
import cc.vpn.billing.IabHelper;
import cc.vpn.billing.IabResult;
import cc.vpn.billing.Inventory;
import cc.vpn.billing.Purchase;
import cc.vpn.domain.Product;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.GooglePlayRequest;
import cc.vpn.network.impl.ProductsRequest;
import cc.vpn.ui.fragments.BaseFragment;
import cc.vpn.ui.fragments.SignUpCallback;
import cc.vpn.ui.fragments.SignUpFragment;
import cc.vpn.ui.fragments.TrialCallback;
import cc.vpn.ui.fragments.TrialCompletedFragment;
import cc.vpn.ui.fragments.TrialFragment;
import cc.vpn.ui.fragments.TrialRequestCallback;
import cc.vpn.ui.fragments.WizardCompletedFragment;
import cc.vpn.ui.fragments.WizardFragment;
import cc.vpn.ui.fragments.WizardNavigationListener;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding wizard: the feature pages, then sign up with the store's products, a trial, or
 * the login screen. A purchase is sent to the server as a GooglePlayRequest, whose credentials
 * become the user's.
 */
public class WizardActivity extends BaseFragmentActivity implements ResultCallback,
		IabHelper.OnIabSetupFinishedListener, WizardNavigationListener, SignUpCallback,
		TrialRequestCallback, TrialCallback {

	static final String TAG = WizardActivity.class.getSimpleName();
	/**
	 * One shared no-op instance: comparing the callback with it tells whether a screen has
	 * registered its own.
	 */
	private static final IabCallback DEFAULT_CALLBACK = new IabCallbackAdapter();

	IabHelper billingHelper;
	/**
	 * Never null: setCallback swaps in DEFAULT_CALLBACK.
	 */
	IabCallback callback = DEFAULT_CALLBACK;

	Product selectedProduct;
	/**
	 * onResult reads this purchase's item type to decide whether to consume it, so verifyPurchase
	 * must set it before the server answers.
	 */
	Purchase pendingPurchase;
	String userName;
	String password;
	boolean purchaseInProgress;
	String purchaseTransactionId;

	private boolean setupFinished;
	private boolean billingAvailable;
	/**
	 * Products from the last ProductsRequest, kept so that onInventoryLoaded can pass them on
	 * together with the store inventory.
	 */
	private List products;
	private NetworkResultReceiver resultReceiver;
	/**
	 * -1 while no request of that kind is in flight.
	 */
	private long productsRequestId = -1;
	/**
	 * The same rule holds for the purchase verification request. onResult matches answers to these
	 * ids, so an answer to any other request is ignored.
	 */
	private long purchaseRequestId = -1;

	public void setCallback(final IabCallback callback) {
		this.callback = callback == null ? DEFAULT_CALLBACK : callback;
	}

	/**
	 * Loads the products and their store details for the sign-up screen, once the store is set
	 * up; without a store the screen hears that at once.
	 */
	public void resumeLoading() {
		// Nothing happens before setup ends. onIabSetupFinished calls this again if a screen has
		// registered by then.
		if (!setupFinished) return;

		if (!billingAvailable) {
			callback.onLoadingChanged(false);
		} else if (productsRequestId < 0) {
			final ProductsRequest request = new ProductsRequest();
			productsRequestId = request.getId();
			NetworkServiceLauncher.launch(this, request, resultReceiver);
		}
	}

	public void onSignUpRequested() {
		resumeLoading();
	}

	public void startPurchase(Product product) {
		selectedProduct = product;
		purchaseInProgress = true;
		purchaseTransactionId = product.getSku();
		// The Mint transaction opened here is closed in onPurchaseComplete.
		Mint.transactionStart("purchase");
		// The store's result comes back through onActivityResult, which hands it to the helper
		// when the request code is one the helper handles.
		billingHelper.launchPurchaseFlow(this, product.getSku(), product.getSkuDetails().getItemType(),
				RequestCodes.PURCHASE, new PurchaseListener(this), "");
	}

	/**
	 * Sends the store's purchase to the server, which answers with the account's credentials.
	 */
	public void verifyPurchase(Product product, Purchase purchase) {
		selectedProduct = product;
		pendingPurchase = purchase;
		final GooglePlayRequest request = new GooglePlayRequest(product, purchase);
		// The id is stored so that onResult can recognise this request's answer.
		purchaseRequestId = request.getId();
		NetworkServiceLauncher.launch(this, request, resultReceiver);
	}

	void onInventoryLoaded(Inventory inventory) {
		callback.onInventoryLoaded(products, inventory);
	}

	void onPurchaseComplete(Product product, Purchase purchase, String userName, String password) {
		Log.d(TAG, "Purchase of " + product.getSku() + " complete for " + userName);
		UserRegistry.rememberCredentials(this, userName, password);
		purchaseInProgress = false;
		purchaseTransactionId = null;
		Mint.transactionStop("purchase");
		callback.onPurchaseFinished(true);
		// The completed page replaces the current fragment and is added to the back stack.
		showFragment(WizardCompletedFragment.newInstance(new Bundle()));
	}

	void onBillingError(String message) {
		Log.e(TAG, message);
		purchaseInProgress = false;
		callback.onPurchaseFinished(false);
		// The dialog cannot be cancelled. Only its OK button closes it, and that button does
		// nothing else.
		new AlertDialog.Builder(this)
				.setMessage(String.format(getString(R.string.store_transaction_failed), message))
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, null)
				.create()
				.show();
	}

	public void finishWizard() {
		setResult(RESULT_OK);
		finish();
	}

	private void showFragment(Fragment fragment) {
		// Every step is added to the back stack, so Back returns to the previous wizard page
		// before it leaves the activity.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_container, fragment)
				.addToBackStack(null)
				.commit();
	}

	// IabHelper.OnIabSetupFinishedListener
	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "Setup finished: " + result);
		setupFinished = true;
		// billingAvailable is meaningful only once setupFinished is true, and resumeLoading checks
		// the two in that order.
		billingAvailable = result.isSuccess();
		callback.onSetupFinished(result.isSuccess());
		// A sign-up screen that asked before the setup ended is waiting for its products.
		if (callback != DEFAULT_CALLBACK) {
			resumeLoading();
		}
	}

	// ResultCallback
	@Override
	public void onResult(ResultCode resultCode, Request request, Bundle result) {
		// The products id is reset first, so a later resumeLoading can start a new request.
		if (request.getId() == productsRequestId) {
			productsRequestId = -1;
			// The products are copied and their SKUs collected in the same order for the inventory
			// query. The inventory arrives later through InventoryListener.
			products = new ArrayList(((ProductsRequest) request).getProducts());
			final List skus = new ArrayList();
			for (Product product : (List<Product>) products) {
				skus.add(product.getSku());
			}
			billingHelper.queryInventoryAsync(true, skus, new InventoryListener(this));
		} else if (request.getId() == purchaseRequestId && resultCode.isTerminal()) {
			purchaseRequestId = -1;
			final GooglePlayRequest gpRequest = (GooglePlayRequest) request;
			if (!gpRequest.isCredentialsValid()) {
				onBillingError(getString(R.string.store_restore_failed));
			} else {
				userName = gpRequest.getUsername();
				password = gpRequest.getPassword();
				// In-app items are consumed in the store first, with ConsumeListener hearing the
				// outcome. Every other item type completes at once with the server's credentials.
				if (IabHelper.ITEM_TYPE_INAPP.equals(pendingPurchase.getItemType())) {
					billingHelper.consumeAsync(pendingPurchase, new ConsumeListener(this));
				} else {
					onPurchaseComplete(selectedProduct, pendingPurchase, userName, password);
				}
			}
		}
	}

	// WizardNavigationListener: the sign-up button
	@Override
	public void onSignUpChosen() {
		showFragment(SignUpFragment.newInstance());
	}

	// WizardNavigationListener (the login button) and TrialCallback (the trial is done and its
	// credentials are on their way to the user): both lead to the login screen.
	@Override
	public void onTrialDismissed() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes the wizard, so Back from the login screen does not come back to it.
		finish();
	}

	// SignUpCallback: the trial was chosen instead
	@Override
	public void onSignUpCancelled() {
		showFragment(TrialFragment.newInstance());
	}

	// TrialRequestCallback: the trial request succeeded; the contact is where its credentials went
	@Override
	public void onTrialGranted(String contact) {
		final Bundle args = new Bundle();
		args.putString("TRIAL_CONTACT", contact);
		showFragment(TrialCompletedFragment.newInstance(args));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();

		resultReceiver = new NetworkResultReceiver(new Handler());
		resultReceiver.setCallback(this);

		billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Setup runs asynchronously, and this activity hears the outcome in onIabSetupFinished.
		billingHelper.startSetup(this);
	}

	@Override
	protected void onDestroy() {
		if (billingHelper != null) {
			billingHelper.dispose();
			// With the field cleared, onActivityResult drops results that arrive after
			// destruction.
			billingHelper = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The receiver is detached from this activity while it is paused; onResume attaches it
		// again.
		resultReceiver.setCallback(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resultReceiver.setCallback(this);
	}

	@Override
	protected BaseFragment createFragment() {
		return new WizardFragment();
	}
}
