/*
 * Item click handler that looks up the tapped row in the fragment's product list and passes it to
 * handleProduct only if it is a Product.
 */
package cc.vpn.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import cc.vpn.domain.Product;

class SignUpProductClickListener implements AdapterView.OnItemClickListener {

    final SignUpFragment fragment;

    SignUpProductClickListener(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from productList itself, not from the parent argument.
        Object item = fragment.productList.getItemAtPosition(position);
        if (item != null && item instanceof Product) {
            fragment.handleProduct((Product)item);
        }
    }
}
