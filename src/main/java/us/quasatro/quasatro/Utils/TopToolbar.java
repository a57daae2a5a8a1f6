/*
 * Compound view that inflates a layout holding a Toolbar, a QuasatroSlider and an optional
 * tutorial button, and configures each from styled attributes read once in the constructor. Clicks
 * reach the single TopToolbarListener through three small listener classes in this package. Those
 * classes read the package-private listener and tutorial fields when clicked, so setListener and
 * setTutorial take effect whenever they are called. The title is stored so that restoreTitle can
 * bring it back after setSliderValue replaces it with the slider's number.
 */
package us.quasatro.quasatro.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mibenex.blurphoto.blurpics.AttributeIds;
import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.General.QuasatroSlider;

public class TopToolbar extends RelativeLayout
{
    /**
     * Package-private so the click listener classes can read it; stays null until setListener is
     * called.
     */
    TopToolbarListener listener;
    private Toolbar toolbar;
    private QuasatroSlider slider;
    private String title;
    /**
     * Screen width in pixels, used as the divisor that turns a pixel amount into a slider
     * fraction.
     */
    private float displayWidth;
    /**
     * Tutorial number sent with tutorial clicks; if it is negative at construction, the button
     * stays hidden.
     */
    int tutorial;
    private Handler sliderHandler;

    public TopToolbar(Context context)
    {
        // Built in code: the layout is inflated as from XML, with every attribute at its default.
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The attribute indices used below follow the order of AttributeIds.ATTRIBUTE_IDS; the
        // array is recycled at the end of the constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttributeIds.ATTRIBUTE_IDS, 0, 0);

        //inflate master layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_top_toolbar, this, true);

        // init title
        title = typedArray.getString(0);

        //init toolbar
        toolbar = v.findViewById(R.id.editor_toolbar);
        toolbar.setTitle(title);
        Drawable navigationIcon = typedArray.getDrawable(2);
        // Without a navigation icon no click listener is attached, so onNavigationClicked never
        // fires.
        if(navigationIcon != null)
        {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        }
        int menuId = typedArray.getResourceId(1, 0);
        if(menuId != 0)
        {
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        }

        // init display width
        displayWidth = context.getResources().getDisplayMetrics().widthPixels;

        //init slider
        slider = v.findViewById(R.id.top_slider);
        // When the attributes are absent, these defaults give a range of 0 to 100 starting at 0.
        int sliderMin = typedArray.getInteger(3, 0);
        int sliderMax = typedArray.getInteger(4, 100);
        int sliderValue = typedArray.getInteger(5, 0);
        slider.setRange(sliderMin, sliderMax);
        slider.setAbsValue(sliderValue);
        sliderHandler = new Handler();

        //init tutorial
        tutorial = typedArray.getInteger(6, -1);
        // The default -1 keeps the button hidden; a later setTutorial changes only the number
        // sent, not the visibility.
        if(tutorial >= 0)
        {
            ImageButton btnTutorial = v.findViewById(R.id.btn_tutorial);
            btnTutorial.setVisibility(View.VISIBLE);
            btnTutorial.setOnClickListener(new TutorialClickListener(this));
        }

        typedArray.recycle();
    }

    public void enableMenuItem(int id, boolean enabled)
    {
        MenuItem item = toolbar.getMenu().findItem(id);
        if(item != null)
        {
            item.setEnabled(enabled);
        }
    }

    public int getSliderMax()
    {
        return slider.getMaxValue();
    }

    public int getSliderMin()
    {
        return slider.getMinValue();
    }

    public int getSliderValue()
    {
        return slider.getCurrent();
    }

    public Toolbar getToolbar()
    {
        return toolbar;
    }

    public int getTutorial()
    {
        return tutorial;
    }

    public void restoreTitle()
    {
        toolbar.setTitle(title);
    }

    public void setListener(TopToolbarListener listener)
    {
        this.listener = listener;
    }

    public void setSliderAbsValue(float value)
    {
        // Cancels anything queued on sliderHandler so it cannot overwrite the value set here.
        sliderHandler.removeCallbacksAndMessages(null);
        slider.setAbsValue(value);
    }

    public void setSliderRange(int min, int max)
    {
        slider.setRange(min, max);
    }

    public void setSliderValue(float value)
    {
        sliderHandler.removeCallbacksAndMessages(null);
        // Divides by the display width, so a value of 540 on a 1080-pixel-wide screen passes 0.5.
        slider.setValue((value / displayWidth));
        // Overwrites the shown title but not the stored one; restoreTitle puts the stored title
        // back.
        toolbar.setTitle(String.valueOf(slider.getCurrent()));
    }

    public void setTitle(String title)
    {
        this.title = title;
        this.toolbar.setTitle(title);
    }

    public void setTitleTextColor(int id)
    {
        // Takes a color resource id, not a color value.
        this.toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), id));
    }

    public void setTutorial(int tutorial)
    {
        this.tutorial = tutorial;
    }

    public interface TopToolbarListener
    {
        void onNavigationClicked();
        void onToolbarMenuClicked(MenuItem item);
        void onTutorialClicked(int tutorial);
    }
}
