/*
 * Base for the app's screens. It inflates the subclass layout, wires the optional top toolbar, the
 * popper root and the progress overlay, and reaches the host activity through the
 * FragmentCommunicator that is set on attach and cleared on detach. Enter and exit animators are
 * picked by setters before a transaction and used only as a pair. When the fragment is on top and
 * resumes, it pushes its status bar color and canvas background to the host. Loading an image
 * blocks input with a circular progress overlay and passes the result to LoadImageListener, which
 * unblocks input again.
 */
package com.mibenex.blurphoto.blurpics;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.Help.BlurPhotoHelpTools;
import com.mibenex.blurphoto.blurpics.Layers.BlurPhotoProgressOverlay;
import com.mibenex.blurphoto.blurpics.Layers.ProgressStyle;

import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Cashier;
import us.quasatro.quasatro.Utils.Popper;
import us.quasatro.quasatro.Utils.TopToolbar;
import us.quasatro.quasatro.Utils.TopToolbar.TopToolbarListener;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements TopToolbarListener {
    /**
     * The host activity, cast on attach and null after detach. Callers check it directly or
     * through isTop. A host that does not implement the interface fails the cast with
     * ClassCastException.
     */
    public FragmentCommunicator communicator;
    protected BlurPhotoProgressOverlay fragmentOverlay;
    public TopToolbar topToolbar;
    public Popper popper;
    public boolean resetMode;
    public Bundle argumentsBundle;

    /**
     * Filled by the setEnter and setExit methods. onCreateAnimator uses this pair only when both
     * are set; otherwise it falls back to the default transition.
     */
    private Animator enterAnimator;
    private Animator exitAnimator;

    abstract protected int getLayout();

    @Override
    public void onNavigationClicked() {}

    @Override
    public void onToolbarMenuClicked(MenuItem item) {}

    /**
     * Returns false while detached, which also guards the communicator calls that callers make
     * after it.
     */
    protected boolean isTop() {
        return (communicator != null && communicator.isTopFragment(this));
    }

    /**
     * Reads the display size from the application's resources. The slide animators use it as the
     * travel distance.
     */
    protected float displayWidth() {
        DisplayMetrics metrics = QuasatroApplication.get().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    protected float displayHeight() {
        DisplayMetrics metrics = QuasatroApplication.get().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    @SuppressLint("NewApi")
    protected void openTutorial(int tutorial) {
        // open the in-app help at the given tutorial
        Context context = getActivity();
        // Any exception from building or starting the help intent is caught and ignored, so the
        // screen simply stays as it is.
        try {
            Intent intent = new Intent(context, BlurPhotoHelpTools.class);
            intent.putExtra("active_help", tutorial);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    protected void addImageToCanvasAndQuit(String imagePath, boolean doTransform, boolean doCutout) {
        // Input is blocked before the asynchronous load. LoadImageListener unblocks it whether or
        // not an image arrives.
        disableUserInteraction(true, ProgressStyle.CIRCULAR);
        Cashier.load(imagePath, null, QuasatroApplication.get().maxImageSize(), new LoadImageListener(this, doTransform, doCutout));
    }

    /**
     * By default the fragment has no background of its own. CanvasFragment overrides this.
     */
    public Drawable getCanvasBackground() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        communicator = (FragmentCommunicator) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        communicator = (FragmentCommunicator) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicator = null;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int animId) {
        // An animator is returned only when both have been set, so setting just one direction
        // leaves both transitions at the default.
        if (enterAnimator != null && exitAnimator != null) return enter ? enterAnimator : exitAnimator;
        return super.onCreateAnimator(transit, enter, animId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false. The toolbar and the overlay may be missing
        // from a layout, so later uses of them are null-checked.
        View view = inflater.inflate(getLayout(), container, false);
        popper = view.findViewById(R.id.fragment_root_layout);
        topToolbar = view.findViewById(R.id.top_toolbar);
        if (topToolbar != null) topToolbar.setListener(this);
        fragmentOverlay = view.findViewById(R.id.fragment_overlay);
        return view;
    }

    public void setEnterRightIn() {
        // Slides in from one display width to the right. For example, on a 1080 px wide display
        // translationX goes from 1080 to 0 over animationTime.
        enterAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[] { displayWidth(), 0f });
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setEnterTopDown() {
        enterAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[] { -displayHeight(), 0f });
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setEnterFadeIn() {
        // Produces a subtle fade, with alpha going only from 0.8 to 1.
        enterAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.8f, 1f });
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setExitRightOut() {
        exitAnimator = ObjectAnimator.ofFloat(this, "translationX", new float[] { 0f, displayWidth() });
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setExitTopUp() {
        exitAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[] { 0f, -displayHeight() });
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setExitFadeOut() {
        exitAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 1f, 0.8f });
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    /**
     * Repeats the top-of-stack check from onResume, so the host can reapply the colors when this
     * fragment becomes top again without a lifecycle resume.
     */
    public void onFragmentResume() {
        if (isTop()) {
            communicator.setStatusBarColor(getStatusBarColor());
            communicator.setCanvasBackground(getCanvasBackground());
        }
    }

    public void onFragmentPause() {}

    @Override
    public void onTutorialClicked(int tutorial) {
        openTutorial(tutorial);
    }

    public void onLayoutChanged(RectF layoutRect) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTop()) {
            communicator.setStatusBarColor(getStatusBarColor());
            communicator.setCanvasBackground(getCanvasBackground());
        }
    }

    public Bundle getArgumentsBundle() {
        return argumentsBundle;
    }

    public void setArgumentsBundle(Bundle argumentsBundle) {
        this.argumentsBundle = argumentsBundle;
    }

    public void setResetMode(boolean resetMode) {
        this.resetMode = resetMode;
    }

    /**
     * Does nothing if the layout has no overlay. Re-enabling makes the overlay INVISIBLE, so it
     * keeps its layout space, and the style is applied in both cases.
     */
    public void disableUserInteraction(boolean disable, ProgressStyle style) {
        if(fragmentOverlay != null) {
            fragmentOverlay.setVisibility(disable? View.VISIBLE : View.INVISIBLE);
            fragmentOverlay.showStyle(style);
        }
    }

    /**
     * Returns a color resource id, not a color value. Subclasses override it to use their own
     * color.
     */
    public int getStatusBarColor() {
        return (R.color.faded_red);
    }
}
