/*
 * Captures a layer's current image when constructed, and each swap trades it with the layer's live
 * image, so one object serves both undo and redo. Images are shared, not copied, which holds
 * because filters return new images.
 */
package us.quasatro.quasatro.Canvas;

/**
 * Snapshot of one layer's image, taken before a filter replaces it; undo and redo swap it with the
 * live image.
 */
public class LayerImageState extends StateBase implements StateBase.Swap
{
    private final Layer layer;
    private Image image;

    //===== CONSTRUCTORS ==========================
    /**
     * layerIdx >= 0 is a foreground, -1 the background.
     */
    public LayerImageState(Canvas canvas, int layerIdx)
    {
        // When the lookup yields no layer, the state holds nothing and swap does nothing.
        layer = (layerIdx >= 0) ? canvas.layerAtIndex(layerIdx) : canvas.layer();
        image = (null != layer) ? layer.image() : null;
    }

    //===== HELPERS ===============================
    @Override
    public void swap()
    {
        if (null != layer)
        {
            Image current = layer.image();
            // setImage builds a quad only when the layer has none, so swapping images keeps the
            // layer's placement.
            layer.setImage(image);
            image = current;
        }
    }
}
