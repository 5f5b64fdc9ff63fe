/*
 * Base for fragments whose layout stacks a progress spinner, a message area and the subclass's
 * content in one FrameLayout, and which need the application's Database. A subclass builds its
 * view with createLayout. onViewCreated then finds the three containers by the ids that
 * createLayout gave them. setContentShown swaps the spinner and the content with fade animations.
 * The current state is kept in contentShown, so repeated calls with the same value change nothing.
 */
package cc.vpn.ui.fragments;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vpn.VpnApplication;
import cc.vpn.content.Database;

public abstract class AbstractDatabaseFragment extends BaseFragment {

    /**
     * Starts as true to match a new layout, in which the content is visible and the spinner is
     * gone.
     */
    private boolean contentShown = true;
    private View progressContainer;
    private View messageContainer;
    private View contentContainer;
    private View contentView;
    /**
     * Set in onAttach and cleared in onDetach; getDatabase fills it again from getActivity() if it
     * is read while null.
     */
    protected VpnApplication application;

    /**
     * Shows the content and hides the spinner when show is true, and does the reverse when false.
     * With animate, the outgoing view fades out and the incoming one fades in; without it, pending
     * animations are cleared so the switch is immediate. Returns early if the view is already in
     * the requested state.
     */
    private void applyContentState(boolean show, boolean animate) {
        ensureViews();
        if (contentShown == show) {
            return;
        }
        contentShown = show;
        if (show) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                contentContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                contentContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the containers once per view; onViewCreated clears them for a new view. getView()
     * must already return the root built by createLayout, or the lookups fail. contentShown is
     * reset to true because a fresh layout starts with content shown.
     */
    private void ensureViews() {
        if (contentContainer == null) {
            contentShown = true;
            View root = getView();
            // ids given to the containers in createLayout
            progressContainer = root.findViewById(16711682);
            messageContainer = root.findViewById(16711683);
            contentContainer = root.findViewById(16711684);
        }
    }

    /**
     * Builds a FrameLayout with three overlapping children, bottom to top: the spinner frame, the
     * message frame (both start GONE) and the content frame wrapping the inflated layoutId. The
     * returned root must be what onCreateView returns, because ensureViews finds the containers
     * through getView().
     */
    protected View createLayout(int layoutId) {
        FragmentActivity ctx = getActivity();

        FrameLayout root = new FrameLayout(ctx);

        LinearLayout pframe = new LinearLayout(ctx);
        pframe.setId(16711682);
        pframe.setOrientation(LinearLayout.VERTICAL);
        pframe.setVisibility(View.GONE);
        pframe.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleLarge);
        pframe.addView(progress, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        root.addView(pframe, new FrameLayout.LayoutParams(FILL_PARENT, MATCH_PARENT));

        LinearLayout mframe = new LinearLayout(ctx);
        mframe.setId(16711683);
        mframe.setOrientation(LinearLayout.VERTICAL);
        mframe.setVisibility(View.GONE);
        mframe.setGravity(Gravity.CENTER);

        TextView tv = new TextView(ctx, null, android.R.attr.textViewStyle);
        mframe.addView(tv, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        root.addView(mframe, new FrameLayout.LayoutParams(FILL_PARENT, MATCH_PARENT));

        FrameLayout cframe = new FrameLayout(ctx);
        cframe.setId(16711684);

        // Inflated with cframe as parent only to get its layout params (attachToRoot is false),
        // then added explicitly; the view is kept for getContentView.
        contentView = getActivity().getLayoutInflater().inflate(layoutId, cframe, false);
        cframe.addView(contentView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        root.addView(cframe, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        root.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        return root;
    }

    /**
     * Uses the application cached in onAttach, and falls back to getActivity() when that is null,
     * which fails if the fragment is not attached.
     */
    protected Database getDatabase() {
        if (application == null) {
            application = (VpnApplication) getActivity().getApplication();
        }
        return application.getDatabase();
    }

    /**
     * Always animates; the message container is not changed by this call.
     */
    public void setContentShown(boolean shown) {
        applyContentState(shown, true);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (VpnApplication) activity.getApplication();
    }

    @Override
    public void onDetach() {
        application = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing contentContainer makes ensureViews look up the containers of this new view and
        // reset contentShown, instead of keeping references into the previous view.
        contentContainer = null;
        ensureViews();
    }
}
