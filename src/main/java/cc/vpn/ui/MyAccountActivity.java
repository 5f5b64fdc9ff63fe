/*
 * Hosts the account screen fragment and drives an in-app purchase through billing setup, a
 * products request to the network service, an inventory query and a server purchase request.
 * onPurchaseRequested leads to requestProducts; its result reaches onResult and then
 * onProductsLoaded, which queries inventory, and the inventory listener hands the result to
 * onInventoryReceived, which calls startPurchase. productsRequestId and purchaseRequestId match
 * incoming network results to the pending request, with -1 meaning none is pending. The outcome
 * goes to the registered IabCallback. Network results are detached from this activity in onPause
 * and reattached in onResume.
 */
package cc.vpn.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import org.apache.commons.lang3.StringUtils;
import app.state.UserRegistry;
import cc.vpn.R;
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
import cc.vpn.service.AccountService;
import cc.vpn.ui.fragments.BaseFragment;
import cc.vpn.ui.fragments.MyAccountFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends BaseFragmentActivity implements ResultCallback {

	static final String TAG = MyAccountActivity.class.getSimpleName();
	/**
	 * Shared fallback, so callback is non-null after construction and after setCallback(null).
	 */
	private static final IabCallback DEFAULT_CALLBACK = new IabCallbackAdapter();

	IabHelper iabHelper;
	IabCallback callback = DEFAULT_CALLBACK;

	private Inventory inventory;
	/**
	 * Holds Product items, null until onProductsLoaded copies them in; onInventoryReceived
	 * iterates it and relies on that method having run, since only it issues the inventory query.
	 */
	private List products;

	/**
	 * Set by onPurchaseRequested so repeat requests are ignored; cleared when a failure is
	 * reported or the server purchase request starts.
	 */
	boolean purchaseRequested;
	boolean billingAvailable;
	private Purchase purchase;

	private String accountToken;
	private String accountSignature;

	boolean resumed;
	private NetworkResultReceiver resultReceiver;
	/**
	 * Both ids are -1 while nothing is pending, and onResult compares each incoming request id
	 * against them.
	 */
	private long productsRequestId = -1;
	private long purchaseRequestId = -1;

	IabHelper.QueryInventoryFinishedListener inventoryListener =
			new MyAccountInventoryListener(this);
	IabHelper.OnConsumeFinishedListener consumeListener =
			new MyAccountConsumeListener(this);


	/**
	 * Response codes other than 0, 3 and 6 leave billingAvailable unchanged.
	 */
	void updateBillingAvailability(final IabResult billingResult) {
		// 3: billing unavailable, 6: error, 0: OK
		if (billingResult.getResponse() == 3 ||
				billingResult.getResponse() == 6) {
			billingAvailable = false;
		} else if (billingResult.getResponse() == 0) {
			billingAvailable = true;
		}
	}

	void onInventoryReceived(final Inventory inventory) {
		if (inventory != null) {
			this.inventory = inventory;

			// Look for the first item that we already own
			String ownedSku = null;
			// Takes the first owned SKU with a purchase record: for owned SKUs a then b, where
			// both have purchases, a is chosen.
			for (String sku:this.inventory.getAllOwnedSkus()) {
				if (inventory.hasPurchase(sku)) {
					ownedSku = sku;
					break;
				}
			}

			// Nothing owned: a pending purchase request is failed once through the callback and
			// the flag cleared.
			if (ownedSku == null) {
				if (purchaseRequested) {
					purchaseRequested = false;
					callback.onPurchaseFinished(false);
				}
				return;
			}

			Product ownedProduct = null;
			for (Product product:(List<Product>) products) {
				if (StringUtils.equals(product.getSku(), ownedSku)) {
					ownedProduct = product;
					break;
				}
			}

			// An owned SKU that matches no loaded product starts nothing, reports nothing and
			// leaves purchaseRequested set.
			if (ownedProduct != null) {
				startPurchase(ownedProduct, inventory.getPurchase(ownedSku));
				// The server request result, not this method, reports the final outcome.
				purchaseRequested = false;
			}
		} else {
			// A null inventory is only logged; a pending purchase request stays pending.
			Log.e(TAG, "Failed to get inventory");
		}
	}

	private void onProductsLoaded(List products) {
		// Keeps its own copy of the request's list.
		this.products = new ArrayList();
		this.products.addAll(products);
		final List skus = new ArrayList();
		for (Product product:(List<Product>) products) {
			skus.add(product.getSku());
		}

		Log.d(TAG, "Setup successful. Querying inventory.");
		// Without billing no inventory query runs, so onInventoryReceived is not reached from
		// here.
		if (billingAvailable) {
			iabHelper.queryInventoryAsync(true, skus, inventoryListener);
		}
	}

	/**
	 * Response 3 quietly marks billing unavailable; any other response is shown to the user in a
	 * dialog.
	 */
	void onRestoreResult(final IabResult result) {
		// 3: billing unavailable
		if (result.getResponse() == 3) {
			billingAvailable = false;
		} else {
			showRestoreError(result);
		}
	}

	private void showRestoreError(final IabResult result) {
		Log.d(TAG, "Restore  failed with error " + result.getResponse() + ": " + result.getMessage());
		// The store message is put into the localized failure text.
		final String message = String.format(getString(R.string.store_transaction_failed),
				result.getMessage());
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok,
				new DismissClickListener(this));
		builder.create().show();
	}

	/**
	 * Runs from onCreate and again from onStatusUpdated, so each status update installs a fresh
	 * fragment built from the current intent.
	 */
	private void showFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		BaseFragment fragment = createFragment();
		fragment.setArguments(createArgsFromIntent(getIntent()));
		fragmentManager.beginTransaction().replace(R.id.root_container, fragment,
				"single_pane").commit();
	}

	/**
	 * When billing is unavailable, a pending purchase fails at once instead of sending a request.
	 */
	final void requestProducts() {
		if (billingAvailable) {
			final ProductsRequest request = new ProductsRequest();
			productsRequestId = request.getId();
			NetworkServiceLauncher.launch(this, request, resultReceiver);
		} else {
			if (purchaseRequested) {
				purchaseRequested = false;
				callback.onPurchaseFinished(false);
			}
		}
	}


	public void setCallback(final IabCallback callback) {
		if (callback == null) {
			// Set default fail callback instead
			this.callback = DEFAULT_CALLBACK;
		} else {
			// Usual behavior
			this.callback = callback;
		}
	}

	/**
	 * Clears the callback only while it is still the given one: a replaced fragment is detached
	 * after its successor has set itself.
	 */
	public void clearCallback(final IabCallback callback) {
		if (this.callback == callback) {
			setCallback(null);
		}
	}

	/**
	 * The purchase is kept so onResult can consume it; the new id replaces any earlier pending
	 * purchase request.
	 */
	public void startPurchase(final Product product, final Purchase purchase) {
		this.purchase = purchase;
		final GooglePlayRequest request = new GooglePlayRequest(product, this.purchase);
		purchaseRequestId = request.getId();
		NetworkServiceLauncher.launch(this, request, resultReceiver);
	}


	// ResultCallback
	@Override
	public void onResult(final ResultCode resultCode, final Request request, final Bundle result) {
		// Results whose id matches neither pending request are ignored.
		if (request.getId() == productsRequestId) {
			productsRequestId = -1;
			onProductsLoaded(((ProductsRequest) request).getProducts());
		} else if (request.getId() == purchaseRequestId) {
			// Non-terminal updates keep purchaseRequestId set, so later results for the same
			// request still match.
			if (resultCode.isTerminal()) {
				final GooglePlayRequest gpRequest = (GooglePlayRequest) request;
				// Returned credentials are stored before the purchase is consumed or success
				// reported.
				if (gpRequest.isCredentialsValid()) {
					accountToken = request.getUsername();
					accountSignature = request.getPassword();
					UserRegistry.rememberCredentials(this, accountToken, accountSignature);
				}
				// An "inapp" purchase is consumed and consumeListener reports the outcome; other
				// item types, or no purchase, report success directly.
				if (gpRequest.isReset()) {
					if (purchase != null && StringUtils.equals(
							purchase.getItemType(), "inapp")) {
						// Consume purchase
						iabHelper.consumeAsync(purchase, consumeListener);
					} else {
						callback.onPurchaseFinished(true);
					}
				} else {
					if (purchase != null && StringUtils.equals(
							purchase.getItemType(), "inapp")) {
						// Consume purchase
						iabHelper.consumeAsync(purchase, consumeListener);
					} else {
						callback.onPurchaseFinished(true);
					}
				}
				// Cleared only after a terminal result, so later results for this request are
				// ignored.
				purchaseRequestId = -1;
			}
		}
	}


	@Override
	public void onStatusUpdated() {
		super.onStatusUpdated();
		// Each status update replaces the fragment with a fresh one built from the current intent.
		showFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// After onDestroy the helper is null and the result is dropped without reaching super.
		if (iabHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();

		// A Handler made here on the main thread delivers network results on that thread.
		resultReceiver = new NetworkResultReceiver(new Handler());
		resultReceiver.setCallback(this);

		// Reset states
		accountToken = null;
		accountSignature = null;
		inventory = null;
		products = null;
		// Billing is assumed available until setup or a restore reports otherwise.
		billingAvailable = true;
		purchaseRequested = false;
		resumed = false;
		productsRequestId = -1;
		purchaseRequestId = -1;

		// Create the helper, passing it our context and the public key to verify signatures with
		iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		// enable debug logging (for a production application, you should set this to false).
		iabHelper.enableDebugLogging(true);

		// The fragment appears before billing setup completes.
		showFragment();

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		iabHelper.startSetup(new MyAccountSetupListener(this));

		// Get user status if we haven't received it yet
		if (UserRegistry.getUserStatus() == null) {
			// When the status arrives, onStatusUpdated shows the fragment again.
			AccountService.startStatusUpdate(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isShownAsDialog()) {
			getMenuInflater().inflate(R.menu.secondary, menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		// dispose runs once; the helper is then null, which onActivityResult checks.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}

		// Resets states
		inventory = null;
		accountToken = null;
		accountSignature = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// While paused no network results reach this activity.
		resultReceiver.setCallback(null);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem myAccountItem = menu.findItem(R.id.action_my_account);
		if (myAccountItem != null) {
			// Hides the My Account entry, since this screen already shows it.
			myAccountItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resultReceiver.setCallback(this);
	}

	@Override
	protected BaseFragment createFragment() {
		return new MyAccountFragment();
	}

	/**
	 * A second call while a request is pending does nothing.
	 */
	public void onPurchaseRequested() {
		if (!purchaseRequested) {
			purchaseRequested = true;
			if (resumed) {
				requestProducts();
			}
		}
	}

	public boolean isBillingAvailable() {
		return billingAvailable;
	}
}
