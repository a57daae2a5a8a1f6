/*
 * Floating magnifier that re-renders the canvas, or a single layer, around the touch point into a
 * TextureView. The magnifier preference picks a left or right layout at construction; with any
 * value other than 1 or 2 nothing is inflated, magnifierWindow stays null and the draw methods
 * render nothing. Each draw call first runs show, which sizes the brush circle and slides the
 * widget to the opposite edge of its parent when the finger is beneath it. It then renders a
 * shifted clone of the canvas so that the touch point sits at the view centre.
 */
package us.quasatro.quasatro.Utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.CanvasDisplayMode;
import us.quasatro.quasatro.Canvas.Image;
import us.quasatro.quasatro.Canvas.LayerDisplayMode;
import us.quasatro.quasatro.Canvas.Renderer;
import us.quasatro.quasatro.Canvas.Window;

/**
 * this is a widget that allows the user to see his delicate touches under his finger,
 * during interactions with the interface.
 */
public class Magnifier extends RelativeLayout {
    private int positionSign;
    /**
     * Time the last slide animation started; together with PAUSE_BETWEEN_ANIMATIONS (milliseconds)
     * it throttles repeated slides.
     */
    private long magnifierAnimationStart;
    private final long PAUSE_BETWEEN_ANIMATIONS = 80;
    private TextureView magnifierTextureView;
    Window magnifierWindow;


    public Magnifier(Context context) {
        this(context, null);
    }

    public Magnifier(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // 1: magnifier on the left, 2: on the right, 0: off
        int magnifierPref = PrefWrapper.get("magnifier", 1);
        int layoutId = 0;

        if (1 == magnifierPref) {
            layoutId = R.layout.view_magnifier_left;
        } else if (2 == magnifierPref) {
            layoutId = R.layout.view_magnifier_right;
        }

        if (0 != layoutId) {

            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this, true);

            // Created without a surface; the listener below hands it the SurfaceTexture once
            // available and again on resize, and the draw methods only render while isValid holds.
            magnifierWindow = new Window(null);

            magnifierTextureView = v.findViewById(R.id.magnifier_surface);
            magnifierTextureView.setOpaque(false);
            magnifierTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    magnifierWindow.update(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    magnifierWindow.update(surface);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    private void show(PointF position, int magnifierSize) {
        // The preference is read again on every call; with 0 this method never makes the widget
        // visible.
        int magnifierPref = PrefWrapper.get("magnifier", 1);

        if (0 != magnifierPref) {
            setVisibility(VISIBLE);

            View circle = findViewById(R.id.magnifier_circle);
            if (PrefWrapper.get("brush_circle", true)) {
                // Insets the circle by half the gap on each side: a 200 px dimension with size 60
                // gives margins of 70.
                int margin = Bridge.dpResourceToPixel(R.dimen.cut_brush_screen_size) - magnifierSize;
                margin /= 2;
                ((RelativeLayout.LayoutParams) circle.getLayoutParams()).setMargins(margin, margin, margin, margin);
                circle.requestLayout();
            } else {
                circle.setVisibility(GONE);
            }

            // The touch test is skipped until 80 ms after the last slide began, so one touch
            // cannot start a second slide while the first is still running.
            if (System.currentTimeMillis() - magnifierAnimationStart > PAUSE_BETWEEN_ANIMATIONS) {
                Rect parentRect = new Rect();
                ((View) getParent()).getGlobalVisibleRect(parentRect);

                Point topLeft = new Point();
                Rect myRect = new Rect();
                getGlobalVisibleRect(myRect, topLeft);

                // move the magnifier away when the touch point is under it
                if (null != position && new RectF(myRect).contains(((int) position.x) + parentRect.left, ((int) position.y) + parentRect.top)) {
                    magnifierAnimationStart = System.currentTimeMillis();
                    // At the top it slides down by the height difference (a parent of 1000 and a
                    // magnifier of 200 give 800); at the bottom the translation goes back to 0.
                    if (parentRect.top == myRect.top) {

                        animate().setStartDelay(0).translationY(((View) getParent()).getHeight() - getHeight()).start();
                    } else if (parentRect.bottom == myRect.bottom) {
                        animate().setStartDelay(0).translationY(0).start();
                    }

                }
            }
        }
    }


    public void drawCanvas(Canvas canvas, PointF position, int magnifierSize) {
        int size;
        show(position, magnifierSize);

        if (VISIBLE == getVisibility() && null != magnifierWindow && magnifierWindow.isValid()) {
            if (null != position) {
                Canvas shiftedCanvas = canvas.clone();

                // size is half the shorter side, and moving by size minus position puts the touch
                // point at (size, size): a 300 px view and a touch at (500, 400) shift by (-350,
                // -250), landing at (150, 150).
                size = Math.min(getWidth(), getHeight()) / 2;
                shiftedCanvas.move(-1, new PointF(-position.x + size, -position.y + size));
                Renderer.renderCanvas(shiftedCanvas, magnifierWindow, CanvasDisplayMode.standard);

                // The clone is released right after rendering.
                shiftedCanvas.forceRelease();
            }
        }
    }

    public void drawLayer(Canvas canvas, Image image, LayerDisplayMode displayMode, PointF position, int magnifierSize) {
        int size;
        show(position, magnifierSize);

        if (VISIBLE == getVisibility() && null != magnifierWindow && magnifierWindow.isValid()) {
            if (null != position) {
                Canvas shiftedCanvas = canvas.clone();

                // Same centring as drawCanvas, but only the given image is rendered for the
                // shifted layer, with the given display mode.
                size = Math.min(getWidth(), getHeight()) / 2;
                shiftedCanvas.move(-1, new PointF(-position.x + size, -position.y + size));
                Renderer.renderLayer(shiftedCanvas.layer(), image, magnifierWindow, displayMode);

                shiftedCanvas.forceRelease();
            }
        }
    }

    public void hide() {
        // INVISIBLE keeps the layout space, and the draw methods skip rendering until show makes
        // the widget visible again.
        setVisibility(INVISIBLE);
    }
}
