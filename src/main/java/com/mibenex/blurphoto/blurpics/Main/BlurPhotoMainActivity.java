/*
 * Hosts the photo editor: a canvas area drawn by CanvasHolder and a fragment container whose back
 * stack holds the open tools. onCreate builds the canvas controller, registers the back-stack
 * listener, records a camera package and then restores the session. Restoring either opens an
 * image handed over by a VIEW or SEND intent or deserializes the saved session. Fragments drive
 * the screen through the FragmentCommunicator methods: navigate changes the back stack, pickPhoto
 * may start a permission prompt that onRequestPermissionsResult completes, and updateCanvas and
 * displayLayer forward to the controller. The controller runs only between onResume and onPause.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenex.blurphoto.blurpics.BaseActivity;
import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.FragmentCommunicator;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.PhotoSource;
import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.ResultCallback;
import com.mibenex.blurphoto.blurpics.Utils.Highlight.BlurPhotoHighlightLayout;
import com.mibenex.blurphoto.blurpics.Utils.Highlight.HighlightStep;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.Layer;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.Window.WindowListener;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.Utils.Cashier;
import us.quasatro.quasatro.Utils.InfoWrapper;
import us.quasatro.quasatro.Utils.PrefWrapper;
import us.quasatro.quasatro.Utils.StatisticsManager;

public class BlurPhotoMainActivity extends BaseActivity implements DialogInterface.OnDismissListener,
        FragmentCommunicator, WindowListener {
    public static int toolCounter = 0;
    public static boolean isInForeground;
    /**
     * Set in onCreate, so it points at the most recently created instance; cleared when that
     * instance is destroyed.
     */
    public static BlurPhotoMainActivity instance;
    /**
     * Refreshed at the start of each navigate call to whatever fragment occupies the container
     * before the change.
     */
    BaseFragment currentFragment;
    private RelativeLayout canvasWrapper;
    private CanvasHolder canvasController;
    private Toast toast;
    /**
     * Pending callback from pickPhoto, kept until a permission result arrives and then cleared so
     * it fires only once.
     */
    private ResultCallback permissionCallback;
    AdHelper adsManager;

    /**
     * Hides the drawer, logs the source as "initial" and replaces the session with an empty
     * Canvas. It then asks Cashier to load the path, capped at the application's maximum image
     * size, and ImageLoadListener receives the result.
     */
    private void openImage(String path) {
        findViewById(R.id.drawer_main).setVisibility(View.INVISIBLE);
        StatisticsManager.addImageSourceEvent(path, "initial");
        QuasatroApplication.get().resetSession(new Canvas());
        Cashier.load(path, null, QuasatroApplication.get().maxImageSize(), new ImageLoadListener(this));
    }

    @SuppressLint("NewApi")
    private String getImagePathFromIntent(Intent intent) {
        String imagePath = null;
        if (intent != null && intent.getType() != null && Intent.normalizeMimeType(intent.getType()).toLowerCase().contains("image")) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The value is the URI's string form, not a filesystem path; any action other than
                // VIEW or SEND leaves it null.
                imagePath = intent.getData().toString();
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                imagePath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            }
        }
        return imagePath;
    }

    private void registerBackStackListener() {
        getFragmentManager().addOnBackStackChangedListener(new BackStackChangeListener(this));
    }

    private void restoreSession() {
        // An image passed in the launching intent takes priority, and the saved session is then
        // not deserialized.
        String imagePathFromIntent = getImagePathFromIntent(getIntent());
        if (imagePathFromIntent != null) {
            openImage(imagePathFromIntent);
            return;
        }
        QuasatroApplication.get().getSerializer().deserialize(new SerializeListener(this));
    }

    @Override
    public int getToolIndex() {
        // The tool index equals the number of back-stack entries, so each fragment added in ADD
        // mode raises it by one and REPLACE leaves it unchanged.
        return getFragmentManager().getBackStackEntryCount();
    }

    @Override
    public int navigate(BaseFragment fragment, HistoryMode historyMode, Bundle bundle) {
        // For POP the return value is the stack size minus one; every other mode returns 0. With
        // three entries, POP gives the bundle to the fragment named by entry 1 and returns 2. With
        // one entry, the passed fragment keeps the bundle and the call returns 0; with none, it
        // returns -1.
        int popCount = 0;
        try {
            this.currentFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            if (HistoryMode.POP == historyMode) {
                // On pop, the fragment below the top of the back stack receives the arguments
                popCount = getFragmentManager().getBackStackEntryCount();
                if (popCount > 1) {
                    fragment = (BaseFragment) getFragmentManager().findFragmentByTag(getFragmentManager()
                            .getBackStackEntryAt(popCount - 2).getName());
                }
                popCount--;
            }
            // A missing bundle becomes an empty one, so the receiving fragment never sees null
            // arguments.
            if (fragment != null) {
                fragment.setArgumentsBundle(bundle == null ? new Bundle() : bundle);
            }
            if (HistoryMode.POP == historyMode || HistoryMode.POP_OFF == historyMode) {

                // With a null name, POP_OFF (POP_BACK_STACK_INCLUSIVE) clears the whole stack, while
                // POP (flag 0) removes only the top entry.
                getFragmentManager().popBackStack(null, HistoryMode.POP_OFF == historyMode ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);


            } else {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (HistoryMode.REPLACE == historyMode) {

                    // REPLACE is not added to the back stack, so back cannot return to the
                    // fragment it replaced.
                    transaction.replace(R.id.fragment_container, fragment);

                } else if (historyMode == HistoryMode.ADD) {
                    // The class's simple name serves as both the tag and the back-stack name. The
                    // POP branch looks the fragment up by that name as a tag, so the two must stay
                    // equal.
                    transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(fragment.getClass().getSimpleName());


                }
                transaction.commit();
                StatisticsManager.addToolNameEvent(fragment);
                return popCount;
            }
            return popCount;
        } catch (Exception e) {
            finish();
            return popCount;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String imagePathFromIntent = getImagePathFromIntent(intent);
        // A new image intent arriving while the activity runs reopens the editor with that image;
        // other intents are ignored.
        if (imagePathFromIntent != null) {
            openImage(imagePathFromIntent);
        }
    }

    @Override
    public void setStatusBarColor(int colorId) {
        // Window.setStatusBarColor exists only from API 21; earlier versions keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorId));
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setCanvasBackground(Drawable drawable) {
        if (drawable != null) {
            this.canvasWrapper.setBackground(drawable);
        }
    }

    @Override
    public void pickPhoto(PhotoSource photoSource, ResultCallback resultCallback) {
        // Stored before branching so the permission result can reach it. A PhotoSource outside the
        // three handled values stores the callback without ever calling it.
        this.permissionCallback = resultCallback;
        if (PhotoSource.STORAGE == photoSource) {
            if (InfoWrapper.isStorageAvailable()) {
                this.permissionCallback.onResult(true);
            } else {
                // Storage asks under request code 101 and the camera under 72, but
                // onRequestPermissionsResult feeds every code to the same pending callback.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            }
        } else if (PhotoSource.CAMERA == photoSource) {
            // The camera route needs storage first: without it, the callback gets false at once
            // and no camera prompt is shown.
            if (!InfoWrapper.isStorageAvailable()) {
                this.permissionCallback.onResult(false);
            } else if (InfoWrapper.isCameraAvailable()) {
                this.permissionCallback.onResult(true);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 72);
            }
        } else if (PhotoSource.PACKS == photoSource) {
            this.permissionCallback.onResult(true);
        }
    }

    @Override
    public void setTitle(String title) {
        // Cancelling the previous toast makes a quick run of titles replace each other instead of
        // queuing.
        if (this.toast != null) {
            this.toast.cancel();
        }
        View toastView = getLayoutInflater().inflate(R.layout.view_toast_image_type, this.canvasWrapper, false);
        ((TextView) toastView.findViewById(R.id.text)).setText(title);
        this.toast = new Toast(this);
        // The toast sits below the canvas top by the toast_margin dimension.
        this.toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ((int) this.canvasWrapper.getY()) + ((int) getResources().getDimension(R.dimen.toast_margin)));
        this.toast.setDuration(Toast.LENGTH_SHORT);
        this.toast.setView(toastView);
        this.toast.show();
    }

    @Override
    public void setHighlights(ArrayList<HighlightStep> highlights, String key) {
        ((BlurPhotoHighlightLayout) findViewById(R.id.highlight_view)).showSteps(highlights, key);
    }

    @Override
    public void updateCanvas(Canvas canvas) {
        this.canvasController.setCanvas(canvas);
    }

    @Override
    public void displayLayer(Layer layer, Image image, LayerDisplayMode layerDisplayMode) {
        this.canvasController.drawLayer(layer, image, layerDisplayMode);
    }

    @Override
    public boolean isTopFragment(Fragment fragment) {
        // True only when the given fragment is the one now in the container; an empty container
        // gives false.
        return fragment.equals(getFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Override
    public RectF getCanvasRect() {
        return this.canvasController.getCanvasFrame();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {

        // On the home fragment, back finishes the activity and preloads ads. The pop below still
        // runs either way and removes one back-stack entry when there is one.
        if (getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment) {
            finish();
            if (adsManager != null) {
                adsManager.preloadAds(getApplicationContext());

            }
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Passing null instead of the saved bundle stops the framework from recreating fragments;
        // the session comes back through restoreSession instead.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        instance = this;
        this.canvasWrapper = findViewById(R.id.canvas_wrapper);
        this.canvasController = new CanvasHolder(this);
        registerBackStackListener();
        // The picker shows its camera button, pinned to this package, only when a camera app
        // answers image captures; the first one found is taken.
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);
        if (!cameras.isEmpty()) PrefWrapper.set("key_camera_package", cameras.get(0).activityInfo.packageName);
        // Runs after canvasController exists, since updateCanvas and displayLayer call straight
        // into it.
        restoreSession();
        adsManager = new AdHelper();
        RelativeLayout adContainer = findViewById(R.id.adds);
        adsManager.loadFacebookBanner(getApplicationContext(), adContainer, true);
        adsManager.loadFacebookInterstitial(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when this object is still the registered instance, so a newer activity
        // created before this one is destroyed keeps its reference.
        if (instance == this) instance = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        findViewById(R.id.activity_overlay).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped here and restarted in onResume, so the controller runs only while the activity
        // is in the foreground.
        this.canvasController.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reports success only when the first result is PERMISSION_GRANTED. Denial, or an empty
        // array from a cancelled prompt, gives false.
        boolean granted = true;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionCallback != null) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            this.permissionCallback.onResult(granted);
            // Cleared after one delivery, so a later result with no pending pick calls nothing.
            this.permissionCallback = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.canvasController.start();
    }

    @Override
    public void onWindowUpdated(RectF frame) {
        // The fragment in the container receives the new canvas frame; with no fragment yet, the
        // update is dropped.
        BaseFragment baseFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        if (baseFragment != null) {
            baseFragment.onLayoutChanged(frame);
        }
    }
}
