/*
 * Wizard step shown after a trial is granted. It displays the contact the trial was sent to and a
 * finish button. The contact comes from the "TRIAL_CONTACT" argument that newInstance attaches.
 * The button's click listener reaches the TrialCallback, which is the host activity when it
 * implements that interface and an empty default otherwise.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cc.vpn.R;

public class TrialCompletedFragment extends BaseFragment {

	private static TrialCallback defaultListener = new EmptyTrialCallback();

	private String trialContact;

	TrialCallback listener = defaultListener; // package protected for inner class

	public static TrialCompletedFragment newInstance(Bundle params) {

		TrialCompletedFragment fragment = new TrialCompletedFragment();
		// onCreate reads its contact from these arguments, so the fragment should be created
		// through this factory, with a bundle containing "TRIAL_CONTACT".
		fragment.setArguments(params);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof TrialCallback) {
			listener = (TrialCallback) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing key yields null, which String.format then prints as the text null.
		trialContact = getArguments().getString("TRIAL_CONTACT");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.fragment_trial_completed, container, false);

		String fmt = getResources().getString(R.string.wizard_trial_completed_text);
		TextView infoText = (TextView) contentView.findViewById(R.id.text_info);
		infoText.setText(String.format(fmt, trialContact));

		Button finishButton = (Button) contentView.findViewById(R.id.button_finish);
		finishButton.setOnClickListener(new TrialCompletedClickListener(this));

		return contentView;
	}

	@Override
	public void onDestroy() {

		trialContact = null;

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Falls back to the empty callback so a late click after detaching reaches no activity.
		listener = defaultListener;
		super.onDetach();
	}
}
