/*
 * Final wizard step with a single finish button. Its click listener calls finishWizard. That
 * method records the wizard status in preferences, starts an account status update and tells the
 * WizardActivity to finish. The host must be a WizardActivity, which onAttach enforces.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.state.PrefsStore;
import cc.vpn.R;
import cc.vpn.service.AccountService;
import cc.vpn.ui.WizardActivity;

public class WizardCompletedFragment extends BaseFragment {

	private WizardActivity wizard;

	public static WizardCompletedFragment newInstance(Bundle params) {

		WizardCompletedFragment fragment = new WizardCompletedFragment();
		fragment.setArguments(params);

		return fragment;
	}

	/**
	 * The wizard field is set in onAttach, so this must only run while the fragment is attached.
	 * The status is saved and the update started before the wizard is closed, so both use the
	 * still-live activity as their context.
	 */
	final void finishWizard() {
		PrefsStore.setWizardStatus(wizard, 2);
		AccountService.startStatusUpdate(wizard);
		wizard.finishWizard();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Any other host throws IllegalStateException at attach time, because finishWizard needs
		// the WizardActivity.
		if (activity instanceof WizardActivity) {
			wizard = (WizardActivity) activity;
		}
		else {
			throw new IllegalStateException(SignUpFragment.class.getSimpleName()
					+ " can only be within " + WizardActivity.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.fragment_wizard_completed, container, false);

		Button finishButton = (Button) contentView.findViewById(R.id.button_finish);
		finishButton.setOnClickListener(new WizardCompletedClickListener(this));

		return contentView;
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}
}
