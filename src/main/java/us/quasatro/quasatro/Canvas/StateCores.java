/*
 * Holds the snapshot objects that handle-based undo states resolve and swap. Each core records a
 * value at construction, and on swap it exchanges that value with the live one, so repeated swaps
 * alternate between the two states. The canvas cores lock on the CanvasCore for every read and
 * write, so a swap is atomic against other code synchronized on the same object. AlphaCore instead
 * goes through the foreground layer's getters and setters.
 */
package us.quasatro.quasatro.Canvas;

/**
 * The snapshots behind the handles of AlphaState, BackgroundMaskColorState, CanvasLayerState and
 * CanvasState. Each one exchanges its stored value with the live one on swap.
 */
final class StateCores
{
    private StateCores()
    {
    }

    //===== ALPHA =================================
    /**
     * Opacity, blend mode and blend mask of a foreground.
     */
    static final class AlphaCore implements StateBase.Swap
    {
        private final ForegroundLayer layer;
        private float alpha;
        private BlendMode blend;
        private Image blendMask;

        AlphaCore(ForegroundLayer layer)
        {
            this.layer = layer;
            // Opacity, blend mode and mask are captured together so that one swap restores them as
            // a unit.
            alpha = layer.alpha();
            blend = layer.blend();
            blendMask = layer.blendMask();
        }

        @Override
        public void swap()
        {
            float currentAlpha = layer.alpha();
            BlendMode currentBlend = layer.blend();
            Image currentMask = layer.blendMask();

            layer.setAlpha(alpha);
            layer.setBlend(blend);
            layer.setBlendMask(blendMask);

            alpha = currentAlpha;
            blend = currentBlend;
            blendMask = currentMask;
        }
    }

    //===== MASK COLOUR ===========================
    /**
     * Background mask colour of a canvas and whether it was set.
     */
    static final class MaskColorCore implements StateBase.Swap
    {
        private final CanvasCore core;
        private Color color;
        private boolean hasMask;

        MaskColorCore(CanvasCore core, Color oldColor)
        {
            this.core = core;

            synchronized (core)
            {
                // A colour given by the caller wins over the live one, so a state built after the
                // colour changed can still restore the earlier colour. With null, the current
                // maskColor is recorded, through CanvasCore.copyColor. hasMask is always the live
                // flag.
                color = CanvasCore.copyColor(null != oldColor ? oldColor : core.maskColor);
                hasMask = core.hasMask;
            }
        }

        @Override
        public void swap()
        {
            synchronized (core)
            {
                Color currentColor = core.maskColor;
                boolean currentHasMask = core.hasMask;

                core.maskColor = color;
                core.hasMask = hasMask;

                color = currentColor;
                hasMask = currentHasMask;
            }
        }
    }

    //===== BACKGROUND LAYER ======================
    /**
     * The background layer object of a canvas.
     */
    static final class BackgroundCore implements StateBase.Swap
    {
        private final CanvasCore core;
        private Layer layer;

        /**
         * Unlike the other cores, this one records the layer passed in rather than the canvas's
         * current background, so the caller chooses what the first swap installs.
         */
        BackgroundCore(CanvasCore core, Layer layer)
        {
            this.core = core;
            this.layer = layer;
        }

        @Override
        public void swap()
        {
            synchronized (core)
            {
                Layer current = core.background;
                core.background = layer;
                layer = current;
            }
        }
    }

    //===== MEMBERSHIP ============================
    /**
     * Whether a foreground is on the canvas: swap removes it when present and puts it back at its
     * index otherwise.
     */
    static final class MembershipCore implements StateBase.Swap
    {
        private final CanvasCore core;
        private final ForegroundLayer layer;
        private int index;

        MembershipCore(CanvasCore core, ForegroundLayer layer)
        {
            this.core = core;
            this.layer = layer;

            synchronized (core)
            {
                // A layer not yet on the canvas gets size() as its index, so a swap that finds it
                // absent appends it.
                index = core.layers.indexOf(layer);

                if (index < 0)
                {
                    index = core.layers.size();
                }
            }
        }

        @Override
        public void swap()
        {
            synchronized (core)
            {
                int current = core.layers.indexOf(layer);

                // The index is refreshed at each removal, so moves made while the layer was
                // present are kept: a layer at index 2 is removed with index 2, and a later swap
                // reinserts it at 2.
                if (current >= 0)
                {
                    index = current;
                    core.removeLayer(current);
                }
                else
                {
                    core.insertLayer(index, layer);
                }
            }
        }
    }
}
