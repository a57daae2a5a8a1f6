/*
 * Edits the blend mode, alpha and placement of the layers of a canvas identified by a long handle,
 * passed in the arguments under dexposure_canvas. Changes are made on a canvas built from that
 * handle. On Done, each layer's blend, alpha and quad are written into a canvas opened again from
 * the same handle, and the fragment pops itself off the navigation history.
 */
package us.quasatro.quasatro.Tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mibenex.blurphoto.blurpics.R;
import com.mibenex.blurphoto.blurpics.HistoryMode;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.Canvas.ForegroundLayer;
import us.quasatro.quasatro.Canvas.StateBase;

public class DoubleExpBlendFragment extends BlendFragment
{
    @Override
    protected StateBase applyFunction()
    {
        // No state is returned here; results are written back in onToolbarMenuClicked instead.
        return null;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_dblend;
    }

    @Override
    protected int getToolID()
    {
        return 14;
    }

    @Override
    protected void initCanvases(Canvas src)
    {
        Bundle args = getArgumentsBundle();
        // quasatroCanvas is set only when the handle is present.
        if ((null != args) && (null != args.getSerializable("dexposure_canvas")))
        {
            quasatroCanvas = new Canvas((Long) args.getSerializable("dexposure_canvas"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        popper.initViews(new int[] {R.id.top_toolbar}, new int[] {R.id.quasatro_toolbar});

        return view;
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item)
    {
        super.onToolbarMenuClicked(item);
        if (item.getItemId() == R.id.tool_done)
        {
            // The base class handles the click first. Layers are then paired by index, with the
            // loop count taken from the working canvas.
            Canvas dexposureCanvas = new Canvas(argumentsBundle.getLong("dexposure_canvas"));

            for (int i = 0; i < quasatroCanvas.layersCount(); i++)
            {
                ForegroundLayer canvasItem = dexposureCanvas.layerAtIndex(i);
                ForegroundLayer quasatroItem = quasatroCanvas.layerAtIndex(i);

                canvasItem.setBlend(quasatroItem.blend());
                canvasItem.setAlpha(quasatroItem.alpha());
                canvasItem.applyQuad(quasatroItem);
            }
            communicator.navigate(null, HistoryMode.POP, null);
            return;
        }
    }
}
