/*
 * Wizard step that offers in-app products and starts their purchase. It registers itself as the
 * WizardActivity's billing callback in onAttach and removes itself in onDetach. onCreateView shows
 * a loading state and asks the wizard to resume loading. onInventoryLoaded then fills the product
 * list and switches the views over. A tap on a product reaches handleProduct, which either starts
 * a purchase, showing the purchasing state until onPurchaseFinished, or reports cancellation to
 * the SignUpCallback.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.billing.IabCallback;
import cc.vpn.billing.Inventory;
import cc.vpn.billing.SkuDetails;
import cc.vpn.domain.Product;
import cc.vpn.domain.UserStatus;
import cc.vpn.ui.WizardActivity;
import cc.vpn.ui.listview.AnimatedListView;
import cc.vpn.ui.listview.AnimatedListViewAdapter;
import cc.vpn.ui.listview.ItemBinder;

import java.util.ArrayList;
import java.util.List;

public class SignUpFragment extends BaseFragment
        implements IabCallback {

    private static final String TAG = SignUpFragment.class.getSimpleName();

    /**
     * Shared placeholder callback, so listener is never null while the fragment is detached.
     */
    private static SignUpCallback defaultListener = new EmptySignUpCallback();

    WizardActivity wizard; // package protected for inner class
    private TextView infoText;
    private ViewGroup loadingLayout;
    private TextView loadingText;
    AnimatedListView productList; // package protected for inner class
    private Button signUpButton;
    private Button trialButton;

    SignUpCallback listener = defaultListener; // package protected for inner class

    /**
     * Binds each Product to an item_purchase row of the list adapter built in onInventoryLoaded.
     */
    private ItemBinder productBinder = new SignUpProductViewBinder(this);

    public static SignUpFragment newInstance() {

        return new SignUpFragment();
    }

    /**
     * A product with SKU details is purchasable: the purchase is started and the progress state is
     * shown. A product without details but with a positive purchase state counts as the trial item
     * built in onInventoryLoaded. For example, with trial_days 7 its state is 7, which leads to
     * onSignUpCancelled. With trial_days 0 and no details, nothing happens.
     */
    void handleProduct(Product product) {

        if (product.getSkuDetails() != null) {
            wizard.startPurchase(product);
            showPurchasing(true);

        }
        else if (product.getPurchaseState() > 0) {
            listener.onSignUpCancelled();
        }
    }

    /**
     * Passing true hides both buttons and leaves the other views as they are. Passing false shows
     * the sign-up button and hides the info text, loading layout and product list. The trial
     * button is shown only when a user status exists with a subscription, or no status is known,
     * and trial_days is positive.
     */
    private void updateButtons(boolean canSubscribe) {

        if (canSubscribe) {
            signUpButton.setVisibility(View.GONE);
            trialButton.setVisibility(View.GONE);
        }
        else {
            signUpButton.setVisibility(View.VISIBLE);

            UserStatus userStatus = UserRegistry.getUserStatus();

            // If user does not have subscription, prompt to renew
            if (userStatus != null && !userStatus.hasSubscription()) {
                signUpButton.setText(getString(R.string.button_renew));
                trialButton.setVisibility(View.GONE);
            }
            else {
                // Show trial button if the app supports it
                int trialDays = UserRegistry.getConfig()
                        .getInt("trial_days", 0);
                if (trialDays > 0) {
                    String fmt = getResources()
                            .getString(R.string.wizard_sign_up_trial);
                    // The trial day count is formatted into the resource string, for example 14
                    // for a 14-day trial.
                    trialButton.setText(String.format(fmt, trialDays));
                    trialButton.setVisibility(View.VISIBLE);
                }
                else {
                    trialButton.setVisibility(View.GONE);
                }
            }

            infoText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            productList.setVisibility(View.GONE);
        }
    }

    private void showPurchasing(boolean inProgress) {

        infoText.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        // The purchasing text is set even when inProgress is false, so it is already in place the
        // next time the loading layout appears.
        loadingText.setText(R.string.purchasing_please_wait);

        productList.setVisibility(inProgress ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onInventoryLoaded(List products, Inventory inventory) {

        Log.d(TAG, String.format("%d products available", products.size()));
        boolean purchased;
        List<Product> availableProducts = new ArrayList<Product>();

        for (Product product : (List<Product>) products) {

            String sku = product.getSku();
            Log.d(TAG, "Getting SKU details for " + sku);
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            purchased = inventory.hasPurchase(sku);

            if (purchased) {
                // we already own this product. Alert the wizard
                wizard.verifyPurchase(product, inventory.getPurchase(sku));
            }
            else if (skuDetails != null) {
                // This product is available
                product.setSkuDetails(skuDetails);
                availableProducts.add(product);
            }
        }

        Log.d(TAG, String.format("%d products are available", availableProducts.size()));
        // Add an item for trial
        Product trialProduct = new Product();
        int trialDays = UserRegistry.getConfig()
                .getInt("trial_days", 0);
        trialProduct.setPurchaseState(trialDays);
        availableProducts.add(trialProduct);

        // Display products list and updated buttons
        loadingLayout.setVisibility(View.GONE);
        // Because the trial item is always appended, availableProducts holds at least one item at
        // this point. The info text and the list therefore become visible and updateButtons(true)
        // hides both buttons.
        infoText.setVisibility(availableProducts.isEmpty() ? View.GONE : View.VISIBLE);
        productList.setVisibility(availableProducts.isEmpty() ? View.GONE : View.VISIBLE);
        updateButtons(!availableProducts.isEmpty());

        AnimatedListViewAdapter adapter = new AnimatedListViewAdapter(
                getActivity(), R.layout.item_purchase, availableProducts, productBinder);
        productList.setAdapter(adapter);
    }

    @Override
    public void onLoadingChanged(boolean loading) {

        // The loading flag is passed straight through: while loading, both buttons are hidden.
        // When loading ends, the sign-up button and its renew or trial variants are shown.
        updateButtons(loading);
    }

    @Override
    public void onPurchaseFinished(boolean success) {

        // Only leaves the purchasing state; success and failure look the same here.
        showPurchasing(false);
    }

    @Override
    public void onSetupFinished(boolean succeeded) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosting by any other activity fails fast, because purchases are started through the
        // wizard.
        if (activity instanceof WizardActivity) {
            wizard = (WizardActivity) activity;
        }
        else {
            throw new IllegalStateException(SignUpFragment.class.getSimpleName()
                    + " can only be within " + WizardActivity.class);
        }
        // The activity must also implement SignUpCallback, or this cast throws ClassCastException.
        listener = (SignUpCallback) activity;
        // Registers this fragment for the wizard's billing events, such as onInventoryLoaded and
        // onLoadingChanged.
        wizard.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup contentView = (ViewGroup) inflater.inflate(
                R.layout.fragment_sign_up, container, false);

        infoText = (TextView) contentView.findViewById(R.id.text_info);
        loadingLayout = (ViewGroup) contentView.findViewById(R.id.layout_loading);
        loadingText = (TextView) contentView.findViewById(R.id.text_loading);

        signUpButton = (Button) contentView.findViewById(R.id.button_sign_up);
        signUpButton.setVisibility(View.GONE);
        signUpButton.setOnClickListener(new SignUpSubmitClickListener(this));

        trialButton = (Button) contentView.findViewById(R.id.button_trial);
        trialButton.setVisibility(View.GONE);
        trialButton.setOnClickListener(new SignUpTrialClickListener(this));

        productList = (AnimatedListView) contentView.findViewById(R.id.list_view);
        productList.setOnItemClickListener(new SignUpProductClickListener(this));

        // Update view states
        infoText.setVisibility(View.GONE);
        // Initial state: buttons and list hidden and the loading text shown, until the inventory
        // or loading callbacks change it.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading_please_wait);
        productList.setVisibility(View.GONE);

        // Runs after every view field is bound, so any callback this triggers finds the views in
        // place.
        wizard.resumeLoading();

        return contentView;
    }

    @Override
    public void onDetach() {
        listener = defaultListener;
        // Unregisters from the wizard so billing events no longer reach this fragment after it
        // detaches.
        wizard.setCallback(null);

        super.onDetach();
    }
}
