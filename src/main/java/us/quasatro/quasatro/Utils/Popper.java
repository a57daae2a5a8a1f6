/*
 * Slides toolbar-like child views of this RelativeLayout in and out vertically by animating
 * translationY. Top views hide by moving up by topMaxSize, and bottom views hide by moving down by
 * bottomMaxSize. XML attributes set both distances and which index of each group starts shown.
 * initViews must run first, because it finds the children by id, fixes their indexes and places
 * them without animation; show and hide then build one ObjectAnimator per moving view and run them
 * together. A view counts as shown only when its translationY is exactly 0.
 */
package us.quasatro.quasatro.Utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.SeekBarStyleables;

import java.util.ArrayList;

import us.quasatro.quasatro.General.QuasatroApplication;

public class Popper extends RelativeLayout {
    /**
     * Starts at 50, but attribute index 3 (default 0) replaces it whenever attributes are read;
     * only the one-argument constructor keeps 50, with topMaxSize 0 and both default indexes 0.
     */
    private float bottomMaxSize = 50;
    /**
     * Index of the view that initViews leaves shown in each group; the attribute default -1
     * matches no index, so then every view starts hidden.
     */
    private int defaultBottom;
    private int defaultTop;
    /**
     * Both stay null until initViews runs; getHideStuff, hide and show check for null first.
     */
    private ArrayList<View> topArray, bottomArray;
    private float topMaxSize;

    public interface ToolbarAnimationListener {
        void onToolbarAnimated();
    }

    public Popper(Context context) {
        super(context);
    }

    public Popper(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context, attrs);
    }

    public Popper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context, attrs);
    }

    /**
     * Collects hide animators for every view now at translationY 0, skipping the given indexes; -1
     * skips none. For example, top offsets [0, -t, 0] with excludeTop 2 yield one animator, moving
     * view 0 from 0 to -topMaxSize.
     */
    private ArrayList<ObjectAnimator> getHideStuff(int excludeTop, int excludeBottom) {
        int i;
        ArrayList<ObjectAnimator> objectAnimators = new ArrayList();
        if (this.topArray != null) {
            for (i = 0; i < this.topArray.size(); i++) {
                if (0.0f == this.topArray.get(i).getTranslationY() && excludeTop != i) {
                    objectAnimators.add(ObjectAnimator.ofFloat(this.topArray.get(i), "translationY", 0.0f, -this.topMaxSize));
                }
            }
        }
        if (this.bottomArray != null) {
            for (i = 0; i < this.bottomArray.size(); i++) {
                if (0.0f == this.bottomArray.get(i).getTranslationY() && excludeBottom != i) {
                    objectAnimators.add(ObjectAnimator.ofFloat(this.bottomArray.get(i), "translationY", 0.0f, this.bottomMaxSize));
                }
            }
        }
        return objectAnimators;
    }

    private void runAnimators(final ArrayList<ObjectAnimator> objectAnimators, final ToolbarAnimationListener listener) {
        // An empty list starts nothing, and then the listener is not called.
        if (objectAnimators.size() > 0) {
            ObjectAnimator[] animators = new ObjectAnimator[objectAnimators.size()];
            animators = objectAnimators.toArray(animators);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            // a listener means a quicker, chained animation
            animatorSet.setDuration(listener != null ? QuasatroApplication.get().shortAnimationTime() : QuasatroApplication.get().animationTime());
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onToolbarAnimated();
                    }
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    private void sharedConstructor(Context context, AttributeSet attributeSet) {
        // Indexes 0 to 3 follow the order of PopperOptions: default top index, default bottom
        // index, then the top and bottom slide distances in pixels.
        TypedArray a = context.obtainStyledAttributes(attributeSet, SeekBarStyleables.PopperOptions, 0, 0);
        this.defaultTop = a.getInteger(0, -1);
        this.defaultBottom = a.getInteger(1, -1);
        this.topMaxSize = a.getDimensionPixelSize(2, 0);
        this.bottomMaxSize = a.getDimensionPixelSize(3, 0);
        a.recycle();
    }

    public void hide(ToolbarAnimationListener listener) {
        // Needs both groups non-empty; otherwise nothing animates and the listener is never
        // called.
        if (this.topArray != null && this.topArray.size() > 0 && this.bottomArray != null && this.bottomArray.size() > 0) {
            runAnimators(getHideStuff(-1, -1), listener);
        }
    }

    /**
     * The order of the ids defines the indexes that show takes later. Each id must find a view in
     * this layout, because the result is used at once.
     */
    public void initViews(int[] topIdRes, int[] bottomIdRes) {
        int i;
        this.topArray = new ArrayList();
        for (i = 0; i < topIdRes.length; i++) {
            this.topArray.add(findViewById(topIdRes[i]));
            if (i != this.defaultTop) {
                this.topArray.get(i).setTranslationY(-this.topMaxSize);
            } else {
                this.topArray.get(i).setTranslationY(0.0f);
            }
        }
        this.bottomArray = new ArrayList();
        for (i = 0; i < bottomIdRes.length; i++) {
            this.bottomArray.add(findViewById(bottomIdRes[i]));
            this.bottomArray.get(i).setTranslationY(this.bottomMaxSize);
            if (i != this.defaultBottom) {
                this.bottomArray.get(i).setTranslationY(this.bottomMaxSize);
            } else {
                this.bottomArray.get(i).setTranslationY(0.0f);
            }
        }
    }

    /**
     * The chosen views are excluded from hiding and, unless already at 0, slide in with the hiding
     * ones; e.g. top offsets [0, -t] with show(1, ...) move view 0 to -t and view 1 to 0 together.
     */
    public void show(int showTop, int showBottom, ToolbarAnimationListener listener) {
        ArrayList<ObjectAnimator> objectAnimators = getHideStuff(showTop, showBottom);
        if (!(this.topArray == null || this.topArray.size() <= 0 || 0.0f == this.topArray.get(showTop).getTranslationY())) {
            // Starts from the full hidden offset, not the current one, so a view at a partial
            // offset jumps first.
            objectAnimators.add(ObjectAnimator.ofFloat(this.topArray.get(showTop), "translationY", -this.topMaxSize, 0.0f));
        }
        if (!(this.bottomArray == null || this.bottomArray.size() <= 0 || 0.0f == this.bottomArray.get(showBottom).getTranslationY())) {
            objectAnimators.add(ObjectAnimator.ofFloat(this.bottomArray.get(showBottom), "translationY", this.bottomMaxSize, 0.0f));
        }
        runAnimators(objectAnimators, listener);
    }
}
