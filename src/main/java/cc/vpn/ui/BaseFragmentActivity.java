/*
 * Single-pane activities show one fragment. onCreate sets the layout and takes its title from the
 * EXTRA_TITLE extra, falling back to the activity title. On first creation it adds the subclass's
 * fragment to root_container under the tag "single_pane", with arguments built from the intent.
 * After recreation it finds the restored fragment again by that tag. Status updates are then
 * forwarded to the fragment's onActivated.
 */
package cc.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import cc.vpn.R;
import cc.vpn.ui.fragments.BaseFragment;

/**
 * Base class for creating a single pane activity. Provides common utility methods to
 * create a fragment and pass a bundle from the activity intent to the fragment.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
    private BaseFragment fragment;

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        fragment.onActivated();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(getLayoutResId());

        if (getIntent().hasExtra(Intent.EXTRA_TITLE))
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        final String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        setTitle(title != null ? title : getTitle());

        // On restore, the fragment manager re-adds the saved fragment itself, so adding a new one
        // here would show two.
        if (savedState == null) {
            fragment = createFragment();
            fragment.setArguments(createArgsFromIntent(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, fragment, "single_pane")
                    .commit();
        }
        else {
            fragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag("single_pane");
        }
    }

    /**
     * A layout that overrides this must still contain R.id.root_container, which the fragment
     * transaction targets.
     */
    protected int getLayoutResId() {
        return R.layout.activity_singlepane_empty;
    }

    protected abstract BaseFragment createFragment();
}
