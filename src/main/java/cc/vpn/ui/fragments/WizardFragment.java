/*
 * Hosts the wizard's intro pages in a ViewPager, with a circle page indicator and sign-up and
 * login buttons. The pages are served by WizardPagerAdapter through the child fragment manager, so
 * they are nested fragments owned by this one. Button clicks go through listeners that hold this
 * fragment, and those listeners can reach the WizardNavigationListener. That is the host activity
 * when it implements the interface, and an empty default otherwise. When the user status shows no
 * subscription, the sign-up button reads renew and login is hidden.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.state.UserRegistry;
import cc.vpn.R;
import cc.vpn.domain.UserStatus;
import cc.vpn.ui.views.CirclePageIndicator;

/**
 * The fragment that hosts wizard pages
 */
public class WizardFragment extends BaseFragment {

	@SuppressWarnings("hiding")
    public static final String TAG = WizardFragment.class.getSimpleName();
	
	/**
	 * Shared empty navigation listener, used before attach and after detach so listener is never
	 * null.
	 */
	private static final WizardNavigationListener defaultListener = new EmptyWizardNavigationListener();

	WizardNavigationListener listener = defaultListener; // package protected for inner class
	private PagerAdapter pagerAdapter;
	private ViewPager pager;
	private Button signUpButton;
	private Button loginButton;

	/**
	 * Repeats the subscription check from onCreateView, so the buttons follow the current status
	 * each time this fragment is activated. It uses the buttons bound in onCreateView. This code
	 * only switches the buttons to the renew state; it never switches them back.
	 */
	@Override
	public void onActivated() {
		super.onActivated();
		
		UserStatus userStatus = UserRegistry.getUserStatus();

		// If user does not have subscription, prompt to renew
		if (userStatus != null && !userStatus.hasSubscription()) {
			signUpButton.setText(getString(R.string.button_renew));
			loginButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof WizardNavigationListener) {
			listener = (WizardNavigationListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		ViewGroup contentView = (ViewGroup) inflater.inflate(
		        R.layout.fragment_wizard, container, false);

		pager = (ViewPager) contentView.findViewById(R.id.pager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle, not the
		// activity's.
		pagerAdapter = new WizardPagerAdapter(this, getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// Always opens on the first page, even when the view is recreated.
		pager.setCurrentItem(0);

		CirclePageIndicator pageIndicator = (CirclePageIndicator) contentView
				.findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(pager);

		signUpButton = (Button) contentView.findViewById(R.id.button_sign_up);
		signUpButton.setOnClickListener(new WizardSignUpClickListener(this));

		loginButton = (Button) contentView.findViewById(R.id.button_login);
		loginButton.setOnClickListener(new WizardLoginClickListener(this));
		
		UserStatus userStatus = UserRegistry.getUserStatus();

		// If user does not have subscription, prompt to renew
		if (userStatus != null && !userStatus.hasSubscription()) {
			signUpButton.setText(getString(R.string.button_renew));
			loginButton.setVisibility(View.GONE);
		}

		return contentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset after super.onDetach, so no click reaches the activity it was detached from.
		listener = defaultListener;
	}
}
