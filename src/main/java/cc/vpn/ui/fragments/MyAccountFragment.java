/*
 * Shows the signed-in user's account screen inside MyAccountActivity: a notice or message, a
 * label/value table, an email editor and a restore-purchases button. refreshContent reads stored
 * credentials and the cached user status and picks a loading, signed-out or details layout. Email
 * changes run as one ProfileUpdateRequest at a time, tracked by pendingRequestId and answered
 * through onResult via a NetworkResultReceiver. Purchase and loading events arrive from the
 * activity, which holds this fragment as its callback between onAttach and onDetach. onCreateView
 * must run before any refresh, since every view field is bound there.
 */
package cc.vpn.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import app.state.PrefsStore;
import app.state.UserRegistry;
import app.util.EmailValidator;
import cc.vpn.R;
import cc.vpn.billing.IabCallback;
import cc.vpn.billing.Inventory;
import cc.vpn.domain.LabeledValue;
import cc.vpn.domain.LabeledValueType;
import cc.vpn.domain.UserCredentials;
import cc.vpn.domain.UserMessage;
import cc.vpn.domain.UserStatus;
import cc.vpn.network.NetworkResultReceiver;
import cc.vpn.network.NetworkServiceLauncher;
import cc.vpn.network.Request;
import cc.vpn.network.ResultCallback;
import cc.vpn.network.ResultCode;
import cc.vpn.network.impl.ProfileUpdateRequest;
import cc.vpn.service.AccountService;
import cc.vpn.ui.BaseActivity;
import cc.vpn.ui.MyAccountActivity;
import cc.vpn.ui.dialogs.LogoutActionListener;
import cc.vpn.ui.dialogs.LogoutDialogFragment;
import cc.vpn.ui.views.MessageView;

import java.util.List;

/**
 * Serves as the activity's billing callback, the network result callback and the logout dialog
 * listener, so all three kinds of event end up updating this one set of views.
 */
public class MyAccountFragment extends BaseFragment implements IabCallback, ResultCallback, LogoutActionListener {
   private static final String TAG = MyAccountFragment.class.getSimpleName();

   private ViewGroup rootView;
   private MyAccountActivity activity;
   private SwipeRefreshLayout swipeRefresh;
   private TextView notLoggedInText;
   private MessageView messageView;
   private ProgressBar progressBar;
   private TextView progressLabel;
   private ViewGroup emailLayout;
   private EditText emailField;
   private ImageButton emailSaveButton;
   private TextView emailInfoText;
   private Button signInButton;
   private Button restorePurchasesButton;
   /**
    * Holds the single restore result dialog; while it is non-null no further restore dialog is
    * built, and onCreateView resets it to null.
    */
   Dialog restoreDialog;
   /**
    * Delivers network results on the main thread, because its Handler is created in onCreateView;
    * it is re-pointed at this fragment in onResume and cleared in onPause.
    */
   private NetworkResultReceiver resultReceiver;
   /**
    * Holds the id of the email update that is in flight, or -1 when there is none; saveEmail and
    * onResult use it so only one update runs and only its result is handled.
    */
   private long pendingRequestId = -1;

   /**
    * The email editor is shown only when a status exists and reports the email as not yet valid; a
    * null status hides it.
    */
   private void updateStatusView(UserStatus status) {
      if (status != null && !status.isEmailValid()) {
         emailLayout.setVisibility(View.VISIBLE);
         emailField.setText(status.getEmail());

         // Each email status gets its own opaque ARGB text color; the info line appears only in
         // the default case and only when an address is present.
         switch (status.getEmailStatus()) {
            case INVALID:
               emailField.setTextColor(0xFF990000);
               emailInfoText.setVisibility(View.GONE);
               break;
            case VALID:
               emailField.setTextColor(0xFF009900);
               emailInfoText.setVisibility(View.GONE);
               break;
            default:
               emailField.setTextColor(0xFF333333);
               emailInfoText.setVisibility(StringUtils.isEmpty(status.getEmail()) ? View.GONE : View.VISIBLE);
               break;
         }
      } else {
         emailLayout.setVisibility(View.GONE);
      }
   }

   /**
    * Does nothing once detached, because getActivity() then returns null.
    */
   private void refreshContent() {
      FragmentActivity activity = getActivity();
      if (activity != null) {
         UserCredentials creds = PrefsStore.getCredentials(activity);
         UserStatus status = UserRegistry.getUserStatus();
         // Shows the full layout when a status is cached or nobody is signed in; credentials
         // without a status mean the status is still loading, which goes to the else branch.
         if (status != null || creds == null) {
            UserMessage msg = status != null ? status.getMessage() : null;
            if (msg != null) {
               messageView.setMessage(msg);
               messageView.setVisibility(View.VISIBLE);
            } else {
               messageView.setMessage(null);
               messageView.setVisibility(View.GONE);
            }
            final ViewGroup detailsLayout = (ViewGroup) rootView.findViewById(R.id.details_layout);
            // Signed-out case: no credentials and no status show this text plus the sign-in
            // button, with the details hidden.
            notLoggedInText.setVisibility(creds == null ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(View.GONE);
            progressLabel.setVisibility(View.GONE);
            updateStatusView(status);
            if (status == null) {
               detailsLayout.setVisibility(View.GONE);
               signInButton.setVisibility(View.VISIBLE);
            } else {
               signInButton.setVisibility(View.GONE);
               // Converts 10 dp to pixels for the current screen; for example, a density of 2.0
               // gives 20 px of padding on each side.
               final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
               LinearLayout layout;
               TextView tv;
               ViewGroup rowsLayout = (ViewGroup) rootView.findViewById(R.id.rows_layout);
               // Rows are rebuilt from scratch on each refresh, so repeated refreshes never add
               // duplicate rows.
               rowsLayout.removeAllViews();
               for (LabeledValue value : status.getLabeledValues()) {
                  layout = new LinearLayout(getActivity());
                  layout.setOrientation(LinearLayout.HORIZONTAL);
                  tv = new TextView(getActivity());
                  tv.setPadding(padding, padding, padding, padding);
                  tv.setText(value.getLabel());
                  //noinspection deprecation
                  tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                  tv.setSingleLine();
                  // A width of 0 with weights 0.4 and 0.6 splits each row 40/60 between label and
                  // value, whatever the text lengths.
                  layout.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.4f));
                  tv = new TextView(getActivity());
                  tv.setPadding(padding, padding, padding, padding);
                  tv.setText(value.getValue());
                  //noinspection deprecation
                  tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                  tv.setGravity(Gravity.END);
                  // Only the username value is clickable and colored differently; all other value
                  // types use the alternate row color.
                  if (value.getType() == LabeledValueType.USERNAME) {
                     // noinspection deprecation
                     tv.setTextColor(getResources().getColor(R.color.text_username));
                     tv.setOnClickListener(new MyAccountUsernameClickListener(this));
                  } else {
                     // noinspection deprecation
                     tv.setTextColor(getResources().getColor(R.color.text_row_alt));
                  }
                  layout.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f));
                  rowsLayout.addView(layout);
               }
               detailsLayout.setVisibility(View.VISIBLE);
            }
         } else {
            // Loading case: credentials exist but no status is cached yet, so only the progress
            // bar and its label are shown.
            emailLayout.setVisibility(View.GONE);
            notLoggedInText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Returns false only when the typed address fails validation. It also returns true when it
    * silently ignores the call because another update is pending, and when it starts a request.
    */
   final boolean saveEmail() {
      boolean retVal = true;
      if (pendingRequestId < 0) {
         String email = emailField.getText().toString();
         if (!EmailValidator.isValidEmail(email)) {
            new AlertDialog.Builder(getActivity())
                  .setMessage(R.string.my_account_alert_invalid_email)
                  .setCancelable(false)
                  .setPositiveButton(R.string.button_ok, new MyAccountInvalidEmailCancelListener(this))
                  .create()
                  .show();
            retVal = false;
         } else {
            // The field and button stay disabled until onResult handles this request, or until
            // onResume re-enables them.
            emailField.setEnabled(false);
            emailSaveButton.setEnabled(false);

            ProfileUpdateRequest req = new ProfileUpdateRequest();
            req.setEmail(email);
            // The id is recorded before launch, so onResult can tell this request's result from
            // any other result the receiver delivers.
            pendingRequestId = req.getId();
            NetworkServiceLauncher.launch(getActivity(), req, resultReceiver);
         }
      }
      return retVal;
   }

   /**
    * Tells the activity a purchase flow has started; onPurchaseFinished undoes the progress bar
    * and the disabled button.
    */
   final void showRestoreProgress() {
      activity.onPurchaseRequested();
      progressBar.setVisibility(View.VISIBLE);
      restorePurchasesButton.setEnabled(false);
   }

   final void showLogoutDialog() {
      LogoutDialogFragment fragment = new LogoutDialogFragment();
      fragment.setListener(this);
      fragment.show(getFragmentManager(), "logout_fragment");
   }

   @Override
   public void onLogout() {
      // Runs after the user confirms in the logout dialog that showLogoutDialog opened with this
      // fragment as its listener.
      UserRegistry.logout(getActivity());
   }

   @Override
   public void onResult(ResultCode code, Request request, Bundle data) {
      // Results for other requests, or for a request sent before the last onResume reset the
      // pending id, are ignored.
      if (request.getId() == pendingRequestId) {
         pendingRequestId = -1;
         emailField.setEnabled(true);
         emailSaveButton.setEnabled(true);

         String msg;
         ProfileUpdateRequest req = (ProfileUpdateRequest) request;
         msg = req.getSuccessMessage();
         // A non-empty success message also starts a status update so the account details refresh.
         // When both messages are empty the controls are re-enabled but no dialog is shown.
         if (!StringUtils.isEmpty(msg)) {
            AccountService.startStatusUpdate(getActivity());
            new AlertDialog.Builder(getActivity())
                  .setMessage(msg)
                  .setCancelable(false)
                  .setPositiveButton(R.string.button_ok, new MyAccountSavedCancelListener(this))
                  .create()
                  .show();
         } else {
            msg = req.getErrorMessage();
            if (!StringUtils.isEmpty(msg)) {
               new AlertDialog.Builder(getActivity())
                     .setMessage(msg)
                     .setCancelable(false)
                     .setPositiveButton(R.string.button_ok, new MyAccountSaveErrorCancelListener(this))
                     .create()
                     .show();
            }
         }
      }
   }

   @Override
   public void onInventoryLoaded(List purchases, Inventory inventory) {
   }

   @Override
   public void onLoadingChanged(boolean visible) {
      // The restore button's visibility follows the activity's loading state; it is separate from
      // the enabled state that the restore progress toggles.
      restorePurchasesButton.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onLostPassword() {
      // Opens the configured lost-password page in a viewer; a null or empty URL does nothing.
      String url = UserRegistry.getConfig().getUrl("lost_password");
      if (!StringUtils.isEmpty(url)) {
         Uri uri = Uri.parse(url);
         Intent i = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(i);
      }
   }

   @Override
   public void onSetupFinished(final boolean succeeded) {
   }

   @Override
   public void onPurchaseFinished(boolean succeeded) {
      progressBar.setVisibility(View.GONE);
      restorePurchasesButton.setEnabled(true);
      // Shows the restore result at most once while the restoreDialog reference is held.
      if (restoreDialog == null) {
         String msg = succeeded ? getString(R.string.store_restore_succeeded) : getString(R.string.store_restore_failed);
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setMessage(msg);
         builder.setCancelable(false);
         builder.setPositiveButton(R.string.button_ok, new MyAccountDismissListener(this));
         restoreDialog = builder.create();
         restoreDialog.show();
      }
   }

   @Override
   public void onActivated() {
      // Stops any swipe spinner before redrawing from the latest cached status.
      swipeRefresh.setRefreshing(false);
      refreshContent();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Only MyAccountActivity can host this fragment, because onCreateView and the restore flow
      // call its billing methods through the activity field.
      if (activity instanceof MyAccountActivity) {
         this.activity = (MyAccountActivity) activity;
         this.activity.setCallback(this);
      } else {
         throw new IllegalStateException(MyAccountFragment.class.getSimpleName() + "can only be within " + MyAccountActivity.class);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_account, parent, false);
      swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
      swipeRefresh.setOnRefreshListener(new MyAccountRefreshListener(this));
      notLoggedInText = (TextView) rootView.findViewById(R.id.text_not_logged_in);
      notLoggedInText.setVisibility(View.GONE);
      messageView = (MessageView) rootView.findViewById(R.id.message);
      messageView.setVisibility(View.GONE);
      progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
      progressBar.setVisibility(View.GONE);
      progressLabel = (TextView) rootView.findViewById(R.id.progress_label);
      progressLabel.setVisibility(View.GONE);
      emailLayout = (ViewGroup) rootView.findViewById(R.id.layout_email);
      emailField = (EditText) rootView.findViewById(R.id.text_email);
      emailField.setOnEditorActionListener(new MyAccountEditorActionListener(this));
      emailSaveButton = (ImageButton) rootView.findViewById(R.id.button_email_save);
      emailSaveButton.setOnClickListener(new MyAccountSubmitClickListener(this));
      emailInfoText = (TextView) rootView.findViewById(R.id.text_email_info);
      signInButton = (Button) rootView.findViewById(R.id.button_sign_in);
      signInButton.setVisibility(View.GONE);
      signInButton.setOnClickListener(new MyAccountWizardClickListener(this));
      restorePurchasesButton = (Button) rootView.findViewById(R.id.button_restore_purchases);
      // Depends on onAttach having already stored the activity; the restore button is hidden when
      // billing is unavailable.
      restorePurchasesButton.setVisibility(this.activity.isBillingAvailable() ? View.VISIBLE : View.GONE);
      restorePurchasesButton.setOnClickListener(new MyAccountRestoreClickListener(this));

      ImageView logoImage = (ImageView) rootView.findViewById(R.id.image_logo);
      BaseActivity activity = getBaseActivity();
      if (activity != null && activity.shouldShowLogo()) {
         logoImage.setVisibility(View.VISIBLE);
      } else {
         logoImage.setVisibility(View.GONE);
      }

      // Resets per-view state so a recreated view starts with no restore dialog and no pending
      // email request.
      restoreDialog = null;
      resultReceiver = new NetworkResultReceiver(new Handler());
      resultReceiver.setCallback(this);
      pendingRequestId = -1;
      return rootView;
   }

   @Override
   public void onDetach() {
      activity.clearCallback(this);
      super.onDetach();
   }

   @Override
   public void onPause() {
      // Detaches the fragment from the receiver so results arriving while paused do not touch its
      // views.
      resultReceiver.setCallback(null);
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Clears any pending request and re-enables editing, so an update still in flight from
      // before the pause no longer blocks saving.
      emailField.setEnabled(true);
      emailSaveButton.setEnabled(true);
      pendingRequestId = -1;
      resultReceiver.setCallback(this);
      refreshContent();
   }
}
