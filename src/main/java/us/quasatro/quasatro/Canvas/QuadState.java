/*
 * Records a layer's quad, and a foreground's shadow quad, as copies taken when the state is built.
 * Each swap puts the stored geometry back on the layer and keeps a copy of what was there, so
 * calling swap twice restores the layer. The copy is taken before setQuad, so the state never
 * shares the quad it just handed over. For a plain Layer, shadowQuad stays null and is never
 * touched.
 */
package us.quasatro.quasatro.Canvas;

/**
 * Snapshot of a layer's quad (and shadow quad for a foreground), taken by value; undo and redo
 * swap it with the live geometry.
 */
public class QuadState extends StateBase implements StateBase.Swap
{
    private final Layer layer;
    private Quad quad;
    private Quad shadowQuad;

    //===== CONSTRUCTORS ==========================
    public QuadState(Layer layer)
    {
        this.layer = layer;
        quad = Layer.copyQuad(layer.quad());

        if (layer instanceof ForegroundLayer)
        {
            shadowQuad = Layer.copyQuad(((ForegroundLayer) layer).shadowQuad());
        }
    }

    //===== HELPERS ===============================
    @Override
    public void swap()
    {
        Quad current = Layer.copyQuad(layer.quad());
        layer.setQuad(quad);
        quad = current;

        if (layer instanceof ForegroundLayer)
        {
            ForegroundLayer fg = (ForegroundLayer) layer;
            Quad currentShadow = Layer.copyQuad(fg.shadowQuad());
            fg.setShadowQuad(shadowQuad);
            shadowQuad = currentShadow;
        }
    }
}
