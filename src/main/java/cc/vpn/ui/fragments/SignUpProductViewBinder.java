/*
 * Binds a product row in the sign-up list, choosing between a trial-state line and full store
 * details. A positive purchase state shows only the title, formatted with that number. Otherwise
 * the SKU details supply the title, description, optional trial duration and price. A product
 * without details hides all four views.
 */
package cc.vpn.ui.fragments;

import android.view.View;
import android.widget.TextView;

import cc.vpn.R;
import cc.vpn.billing.SkuDetails;
import cc.vpn.domain.Product;
import cc.vpn.ui.listview.ItemBinder;

class SignUpProductViewBinder implements ItemBinder {

    final SignUpFragment fragment;

    SignUpProductViewBinder(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every branch sets the visibility of all four views, so the result does not depend on their
     * earlier state.
     */
    public void bindProductView(Product product, View view) {
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView description = (TextView)view.findViewById(R.id.description);
        TextView trial = (TextView)view.findViewById(R.id.trial);
        TextView price = (TextView)view.findViewById(R.id.price);

        int purchaseState = product.getPurchaseState();
        // For example, a purchase state of 3 formats the wizard_sign_up_trial string with 3 as its
        // argument; zero or a negative value falls through to the store details.
        if (purchaseState > 0) {
            title.setText(String.format(fragment.getResources().getString(R.string.wizard_sign_up_trial), purchaseState));
            title.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            trial.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
        } else {
            SkuDetails details = product.getSkuDetails();
            if (details != null) {
                title.setText(details.getTitle());
                title.setVisibility(View.VISIBLE);
                description.setText(details.getDescription());
                description.setVisibility(View.VISIBLE);
                String trialDuration = product.getTrial();
                // A null trial hides the trial line; otherwise the duration is put into the
                // item_purchase_trial_duration format.
                if (trialDuration != null) {
                    trial.setText(String.format(fragment.getString(R.string.item_purchase_trial_duration), trialDuration));
                    trial.setVisibility(View.VISIBLE);
                } else {
                    trial.setVisibility(View.GONE);
                }
                price.setText(details.getPrice());
                price.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                trial.setVisibility(View.GONE);
                price.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(Object item, View view) {
        bindProductView((Product)item, view);
    }
}
