/*
 * Inflates a layout holding a remove button into this view and, on a click, reports the layer and
 * index set by bind to the registered listener. If bind was never called, the listener receives a
 * null layer and index 0. Without a listener, clicks are ignored.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.ForegroundLayer;

public class LayerRemoveView extends RelativeLayout implements View.OnClickListener{

    protected ForegroundLayer layer;
    protected int layerIndex;
    private ImageButton removeButton;

    private OnLayerRemoveListener listener;

    public LayerRemoveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the button is found as a child of this layout.
        View v = inflate(context, R.layout.view_remove_layer, this);
        removeButton = v.findViewById(R.id.layer_remove_button);

        removeButton.setOnClickListener(this);
    }

    public void bind(ForegroundLayer layer, int index) {
        this.layer = layer;
        this.layerIndex = index;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onLayerRemoved(layer, layerIndex);
        }
    }

    public void setListener(OnLayerRemoveListener listener) {
        this.listener = listener;
    }
}
