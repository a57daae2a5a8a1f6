/*
 * Captures a foreground layer's shadow quad, opacity and blur when constructed, before the edit.
 * Each swap reads the layer's three current values, writes the stored ones onto the layer and
 * keeps the ones it read, so one call undoes the edit and the next call redoes it.
 */
package us.quasatro.quasatro.Canvas;

/**
 * Snapshot of a foreground's shadow (on or off, quad, opacity, blur); undo and redo swap it with
 * the live shadow.
 */
public class ShadowState extends StateBase implements StateBase.Swap
{
    private final ForegroundLayer layer;
    private Quad shadowQuad;
    private float shadowAlpha;
    private float shadowBlur;

    //===== CONSTRUCTORS ==========================
    public ShadowState(ForegroundLayer layer)
    {
        this.layer = layer;
        shadowQuad = Layer.copyQuad(layer.shadowQuad());
        shadowAlpha = layer.shadowAlpha();
        shadowBlur = layer.shadowBlur();
    }

    //===== HELPERS ===============================
    @Override
    public void swap()
    {
        // The live values are read before the setters run; reading them afterwards would return
        // the stored values, and the edited state would be lost.
        Quad currentQuad = Layer.copyQuad(layer.shadowQuad());
        float currentAlpha = layer.shadowAlpha();
        float currentBlur = layer.shadowBlur();

        layer.setShadowQuad(shadowQuad);
        layer.setShadowAlpha(shadowAlpha);
        layer.setShadowBlur(shadowBlur);

        shadowQuad = currentQuad;
        shadowAlpha = currentAlpha;
        shadowBlur = currentBlur;
    }
}
