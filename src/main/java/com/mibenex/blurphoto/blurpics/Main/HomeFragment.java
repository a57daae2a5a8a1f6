/*
 * Main editing screen that shows the session canvas, applies touch gestures to the active layer
 * and opens tools chosen from the toolbar once Validator allows them. onDown snapshots the
 * combined quad state and resets editCount. Each pan, pinch or rotate then changes the canvas
 * directly and adds to the count, and onUp commits the snapshot to the application history only if
 * the count is above zero. History changes end in refreshCanvas, which updates the undo and redo
 * buttons, rebuilds the cut outlines and redraws. A long press places a LayerRemoveView over a
 * layer, and gestures are ignored while that view is open.
 */
package com.mibenex.blurphoto.blurpics.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.ActiveChangeListener;
import com.mibenex.blurphoto.blurpics.BaseFragment;
import com.mibenex.blurphoto.blurpics.CanvasFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.Layers.LayerRemoveView;
import com.mibenex.blurphoto.blurpics.Layers.MarchingAntsLayer;
import com.mibenex.blurphoto.blurpics.Layers.UndoRedoHandler;
import com.mibenex.blurphoto.blurpics.Toolbars.ResourceItem;
import com.mibenex.blurphoto.blurpics.Toolbars.ToolbarItem;
import com.mibenex.blurphoto.blurpics.Utils.Highlight.HighlightStep;
import com.mibenex.blurphoto.blurpics.picker.MediaPickerFragment;
import com.mibenex.blurphoto.blurpics.picker.PhotoPickerFragment;
import com.mibenex.blurphoto.blurpics.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CanvasState;
import us.quasatro.quasatro.Canvas.CombinedState;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.QuadState;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.StateBase;
import us.quasatro.quasatro.General.QuasatroApplication;
import us.quasatro.quasatro.General.UIInteraction;
import us.quasatro.quasatro.General.Validator;
import us.quasatro.quasatro.Utils.Bridge;
import us.quasatro.quasatro.Utils.Exporter;
import us.quasatro.quasatro.Utils.PrefWrapper;

public class HomeFragment extends CanvasFragment implements UndoRedoHandler,
        ActiveChangeListener,
        UIInteraction.OnDownListener, UIInteraction.OnLongPressListener, UIInteraction.OnPan1Listener, UIInteraction.OnPan2Listener,
        UIInteraction.OnPinchListener, UIInteraction.OnRotateListener, UIInteraction.OnUpListener {

    /**
     * Overlay that draws the contours of cut layers; it is null whenever no layer has a cut
     * contour.
     */
    private MarchingAntsLayer cutContourOverlay;

    /**
     * The long-press editor shown over a layer, or null. While it is set, pan, pinch and rotate do
     * nothing; the next onDown removes it, and LayerRemovedListener reads it to take it off the
     * layout.
     */
    LayerRemoveView layerEditor;

    /**
     * Counts the transform steps since the last onDown; zero means the gesture changed nothing
     * worth recording.
     */
    private int editCount;

    /**
     * Canvas state captured at onDown, before the gesture moves anything, so that the committed
     * entry holds the pre-gesture placement.
     */
    private CombinedState downState;

    private FloatingActionsMenu pickerMenu;

    /**
     * Callers pass the state that describes their change: the pre-gesture snapshot, the QuadState
     * taken before a flip, or a CanvasState naming an added or removed layer.
     */
    void commitState(final StateBase state) {
        QuasatroApplication.get().commitToHistory(state);
        refreshCanvas();
    }

    /**
     * Does nothing unless the response names a tool class and a communicator is attached.
     * Otherwise it hides the overlay and the toolbars, and ToolOpenAnimationListener navigates
     * once the animation ends.
     */
    private void openToolFromResponse(final Validator.Response response) {
        if (null != response.getToolClass() && null != communicator) {
            canvasOverlay.setVisibility(View.INVISIBLE);

            hideToolbars(new ToolOpenAnimationListener(this, response));
        }
    }

    private void refreshCanvas() {
        canvasOverlay.updateHistoryButtons();
        updateCutContours();
        redraw();
    }

    /**
     * Rebuilds the overlay from nothing each time. The old overlay is removed, then a single
     * MarchingAntsLayer gathers one path per cut layer, and it is added back only if at least one
     * path was found. For example, with three layers where only index 1 is cut, the overlay ends
     * up with one path.
     */
    private void updateCutContours() {
        if (null != cutContourOverlay) {
            canvasOverlay.removeLayer(cutContourOverlay);
            cutContourOverlay = null;
        }

        for (int i = 0; i < quasatroCanvas.layersCount(); ++i) {
            final ForegroundLayer foreground = quasatroCanvas.layerAtIndex(i);

            if (foreground.hasCutContour()) {

                if (null == cutContourOverlay) {
                    cutContourOverlay = new MarchingAntsLayer();
                }

                cutContourOverlay.addPath(quasatroCanvas.layer().cutContour(foreground));
            }
        }

        if (null != cutContourOverlay) {
            canvasOverlay.addLayer(cutContourOverlay);
        }

        // Invalidated even when no overlay remains, so a removed outline also disappears from the
        // screen.
        canvasOverlay.invalidate();
    }

    private void showMainAnnotation() {
        // Three steps go to the communicator under the key main_annotation: the canvas view with
        // the toolbar, then the picker menu and toolbar item label with the Cut title and hint,
        // then the picker menu alone.
        final ArrayList<HighlightStep> highlights = new ArrayList<>();

        highlights.add(new HighlightStep(false, 0, R.id.canvas_view, 0, R.id.quasatro_toolbar, 0, null, null));
        highlights.add(new HighlightStep(true, R.id.image_picker_menu, R.id.quasatro_toolbar, R.id.item_label, 0, -1, getString(R.string.Cut), getString(R.string.for_better_results_cut_image_first)));
        highlights.add(new HighlightStep(true, 0, R.id.image_picker_menu, 0, 0, -1, null, null));

        communicator.setHighlights(highlights, "main_annotation");
    }

    /**
     * The overlay's edges in its parent's coordinates; onLongPress adds these offsets to a layer's
     * bounds to place the editor.
     */
    protected RectF getCanvasBounds() {
        return new RectF(
                canvasOverlay.getLeft(),
                canvasOverlay.getTop(),
                canvasOverlay.getRight(),
                canvasOverlay.getBottom());
    }

    /**
     * When newCanvas is true, a fresh Canvas replaces both this fragment's canvas and the session
     * canvas before any picker opens. An empty key_last_picker_album_id preference selects
     * MediaPickerFragment; any other value selects PhotoPickerFragment, which is not given
     * newCanvas.
     */
    public void openPicker(final boolean allowBackHome, final boolean newCanvas) {
        if (newCanvas) {
            quasatroCanvas = new Canvas();
            QuasatroApplication.get().resetSession(quasatroCanvas);
        }

        if (null != communicator) {
            final BaseFragment fragment = PrefWrapper.get("key_last_picker_album_id", "").isEmpty() ?
                    MediaPickerFragment.newInstance(allowBackHome, newCanvas) :
                    PhotoPickerFragment.newInstance(allowBackHome);

            fragment.setEnterTopDown();
            fragment.setExitTopUp();

            communicator.navigate(fragment, HistoryMode.ADD, null);
        }
    }

    /**
     * Redo is offered while the history is not at its top entry, and undo while it is not empty.
     */
    @Override
    public boolean canRedo() {
        return !QuasatroApplication.get().getHistory().isTop();
    }

    @Override
    public boolean canUndo() {
        return !QuasatroApplication.get().getHistory().isEmpty();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected int getToolID() {
        return 586206;
    }

    // The last argument of each item is the tool id passed to Validator.validateToolOpen
    @Override
    protected List<ToolbarItem> getToolbarItems(Context context) {
        // onToolbarItemSelected handles values 6, 10 and 11 itself instead of opening a tool, so
        // those values must stay in step with that method. The toolbar shows items in the order
        // they are added here, not in order of value.
        List<ToolbarItem> items = new ArrayList<>();

        items.add(new ResourceItem(R.drawable.icn_cut, context.getString(R.string.Cut), 1,
                0));
        items.add(new ResourceItem(R.drawable.icn_refine, context.getString(R.string.Refine), 1,
                13));
        items.add(new ResourceItem(R.drawable.icn_add_blur, context.getString(R.string.Blur), 1,
                1));
        items.add(new ResourceItem(R.drawable.icn_grey, context.getString(R.string.Gray), 1
                ,
                2));
        items.add(new ResourceItem(R.drawable.icn_filters, context.getString(R.string.Filters)
                , 1,
                3));
        items.add(new ResourceItem(R.drawable.icn_adjust, context.getString(R.string.Adjust), 1,
                4));
        items.add(new ResourceItem(R.drawable.icn_double_exposure, context.getString(R.string.d_exposure), 1, 14));
        items.add(new ResourceItem(R.drawable.icn_opacity, context.getString(R.string.Blend), 1,
                9));
        items.add(new ResourceItem(R.drawable.icn_text, context.getString(R.string.Text), 1,
                12));
        items.add(new ResourceItem(R.drawable.icn_crop, context.getString(R.string.Crop), 1
                ,
                5));
        items.add(new ResourceItem(R.drawable.icn_clone, context.getString(R.string.Clone), 1,
                6));
        items.add(new ResourceItem(R.drawable.icn_shadow, context.getString(R.string.Shadow
        ), 1, 7));
        items.add(new ResourceItem(R.drawable.img_perspective, context.getString(R.string
                .Perspective), 1, 8));
        items.add(new ResourceItem(R.drawable.icn_flip_h, context.getString(R.string.flip_h), 1, 10));
        items.add(new ResourceItem(R.drawable.icn_flip_v, context.getString(R.string.flip_v), 1, 11));
        return items;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = canvas;
    }

    /*-----------------ActiveChangeListener-----------------*/
    @Override
    public void onActiveChanged(int newActive, int lastActive) {
        // -1 means the background is active
        communicator.setTitle(newActive == -1 ? getString(R.string.Background) : (quasatroCanvas.layerAtIndex(newActive).isText() ? getString(R.string.Text) : getString(R.string.Foreground)));
    }

    /*-----------------Fragment-----------------*/

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates getLayout(); the change-background button reopens the picker
        // through BackgroundClickListener without replacing the canvas.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        pickerMenu = view.findViewById(R.id.image_picker_menu);
        view.findViewById(R.id.btn_add_foreground).setOnClickListener(new MainFragmentClickListener(this));
        view.findViewById(R.id.btn_change_background).setOnClickListener(new BackgroundClickListener(this));

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});

        return view;
    }

    /*-----------------OnDownListener-----------------*/
    @Override
    public void onDown(final PointF screenPoint) {
        // A new touch first dismisses any open long-press editor, which lets pan, pinch and rotate
        // act again.
        if (null != layerEditor) {
            final RelativeLayout rootView = getView().findViewById(R.id.fragment_root_layout);

            rootView.removeView(layerEditor);
            layerEditor = null;
        }

        editCount = 0;
        downState = quasatroCanvas.combinedQuadState();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // Sharing is turned off and the floating menu collapsed while this fragment is paused;
        // onFragmentResume refreshes the canvas and turns sharing back on.
        pickerMenu.collapse();
        topToolbar.enableMenuItem(R.id.edit_share, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        refreshCanvas();
        topToolbar.enableMenuItem(R.id.edit_share, true);
    }

    /*-----------------OnLongPressListener-----------------*/
    @Override
    public void onLongPress(final PointF screenPoint) {
        try {
            // A result of -1 means no layer lies under the finger, and then no editor is created.
            final int index = Renderer.layerAtPoint(quasatroCanvas, screenPoint);

            if (-1 != index) {
                final RelativeLayout rootView = getView().findViewById(R.id.fragment_root_layout);
                layerEditor = new LayerRemoveView(getActivity(), null);
                layerEditor.setListener(new LayerRemovedListener(this, rootView));
                final ForegroundLayer foreground = quasatroCanvas.layerAtIndex(index);
                layerEditor.bind(foreground, index);
                final RectF foregroundRect = foreground.boundingRect();
                final RectF layerRect = getCanvasBounds();
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The margins make the full-size editor cover only the layer's bounding box. Left
                // and top are the layer's edges shifted by the overlay's offset. Right and bottom
                // are the gaps from the layer's far edges to the overlay's size, with the top
                // toolbar's height added to the bottom. For example, an overlay 1080 wide at left
                // 0 with a layer from x 100 to 500 gives a left margin of 100 and a right margin
                // of 1080 − 500 − 1 = 579.
                params.setMargins(
                        (int) (foregroundRect.left + layerRect.left),
                        (int) (foregroundRect.top + layerRect.top),
                        (int) (layerRect.width() - foregroundRect.right - 1),
                        (int) (layerRect.height() + topToolbar.getHeight() - foregroundRect.bottom - 1)
                );

                layerEditor.setLayoutParams(params);
                rootView.addView(layerEditor);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNavigationClicked() {
        super.onNavigationClicked();

        // Going back from this screen also closes BlurPhotoMainActivity through its static
        // instance.
        BlurPhotoMainActivity.instance.finish();
    }

    /*-----------------OnPan1Listener-----------------*/
    @Override
    public void onPan1(final PointF screenPoint, final PointF translation) {
        // Pan, pinch and rotate all act on the active layer's index and count one edit each, but
        // only while no layer editor is open.
        if (null == layerEditor) {
            quasatroCanvas.move(quasatroCanvas.activeIndex(), screenPoint);
            ++editCount;
        }
    }

    /*-----------------OnPan2Listener-----------------*/
    @Override
    public void onPan2(final PointF translation) {
        if (null == layerEditor) {
            quasatroCanvas.move(quasatroCanvas.activeIndex(), translation);
            ++editCount;
        }
    }

    /*-----------------OnPinchListener-----------------*/
    @Override
    public void onPinch(final float scale, final PointF screenPoint) {
        if (null == layerEditor) {
            quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, screenPoint);
            ++editCount;
        }
    }

    /*-----------------UndoRedoHandler-----------------*/
    @Override
    public void onRedo() {
        // The canvas is serialized after moving in history and before refreshing; onUndo follows
        // the same order.
        QuasatroApplication.get().getHistory().redo();
        QuasatroApplication.get().getSerializer().serialize(quasatroCanvas, null);
        refreshCanvas();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when the back stack is empty, meaning this fragment is on top. A valid canvas
        // is refreshed and annotated; otherwise the picker opens on a new canvas with
        // allowBackHome false.
        if (getFragmentManager().getBackStackEntryCount() < 1) {
            if (quasatroCanvas.isValid()) {
                refreshCanvas();
                showMainAnnotation();
            } else {
                openPicker(false, true);
            }
        }
    }

    /*-----------------OnRotateListener-----------------*/
    @Override
    public void onRotate(final float angleSin, final PointF screenPoint) {
        if (null == layerEditor) {
            quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angleSin, screenPoint, 0.0f, 0.0f, 1.0f);
            ++editCount;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onToolbarItemSelected(ToolbarItem item, int position, int
            selectedIndex) {
        // item.getValue() is the id set in getToolbarItems. Validator's action decides between
        // putting an error in the title, sharing and opening a tool.
        final Validator.Response response = Validator.validateToolOpen(quasatroCanvas, item.getValue());

        switch (response.getAction()) {
            case ACTION_ERROR:
                communicator.setTitle(response.getMessage());
                break;
            case ACTION_SHARE:
                openToolFromResponse(response);
                break;
            case ACTION_OPEN:
                // 6: clone, 10: flip horizontally, 11: flip vertically
                if (6 == item.getValue()) {
                    // The clone is offset 20 dp to the right. When cloneActiveLayer returns null,
                    // the title shows all_clones_used and nothing is added to history.
                    final ForegroundLayer cloned = quasatroCanvas.cloneActiveLayer(new PointF(Bridge.dpToPixel(20.0f), 0.0f));

                    if (null != cloned) {
                        commitState(new CanvasState(quasatroCanvas, cloned));
                    } else {
                        communicator.setTitle(getString(R.string.all_clones_used));
                    }
                } else if (10 == item.getValue() || 11 == item.getValue()) {
                    // The QuadState is taken before flip, so the committed entry holds the
                    // unflipped transform; the flag passed to flip is true only for value 11.
                    final QuadState oldState = new QuadState(quasatroCanvas.activeLayer());
                    quasatroCanvas.flip(quasatroCanvas.activeIndex(), 11 == item.getValue());
                    commitState(oldState);
                } else {
                    openToolFromResponse(response);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem
                                             menuItem) {
        super.onToolbarMenuClicked(menuItem);
        if (R.id.edit_share == menuItem.getItemId()) {
            // Exports the session canvas from QuasatroApplication, then finishes the main
            // activity right after starting the save.
            Exporter.saveImage(Renderer.exportImage(QuasatroApplication.get().getCanvas()), new ImageSavedListener(this));
            BlurPhotoMainActivity.instance.finish();
            if (BlurPhotoMainActivity.instance.adsManager != null) {
                BlurPhotoMainActivity.instance.adsManager.preloadAds(getActivity().getApplicationContext());
            }
        }
    }

    @Override
    public void onUndo() {
        QuasatroApplication.get().getHistory().undo();
        QuasatroApplication.get().getSerializer().serialize(quasatroCanvas, null);
        refreshCanvas();
    }

    /*-----------------OnUpListener-----------------*/
    @Override
    public void onUp(final PointF screenPoint) {
        // A plain tap leaves editCount at 0, so nothing is added to history, though the canvas is
        // still refreshed.
        if (0 < editCount) {
            commitState(downState);
        }

        refreshCanvas();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors this fragment's visibility into the static isInForeground flag of
        // BlurPhotoMainActivity.
        BlurPhotoMainActivity.isInForeground = isVisibleToUser;
    }
}
