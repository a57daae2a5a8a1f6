/*
 * Edits the text from a received state bundle in an EditText, then pops back with a copy of that
 * bundle carrying the new text and an edited flag. The keyboard is requested on resume and hidden
 * on pause. Back is caught on the field, so every way out goes through returnText.
 */
package us.quasatro.quasatro.Tools;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mibenex.blurphoto.blurpics.FilterFragment;
import com.mibenex.blurphoto.blurpics.HistoryMode;
import com.mibenex.blurphoto.blurpics.R;

import us.quasatro.quasatro.Canvas.Canvas;
import us.quasatro.quasatro.General.Validator.CanvasScale;

/**
 * Text entry for the text tools. It edits "entered_text" of the TextLayer state it receives and
 * pops back with the updated state on Done, on the navigation icon and on Back.
 */
public class TextEnterFragment extends FilterFragment {
    /**
     * Bundle keys shared with the screen that opens this one. All other keys in its bundle pass
     * back unchanged.
     */
    private static final String KEY_ENTERED_TEXT = "entered_text";
    private static final String KEY_EDITED_TEXT = "edited_text";

    private EditText textEdit;

    @Override
    protected int getLayout() {
        return R.layout.fragment_text_enter;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = canvas.resize(CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        textEdit = view.findViewById(R.id.text_enter_edit);
        textEdit.setHint(R.string.tap_here_to_type);
        // The placeholder of a text that was never edited is shown as the hint, not as text.
        Bundle state = getArgumentsBundle();
        // The arguments bundle is required, and a missing edited_text reads as false.
        if (state.getBoolean(KEY_EDITED_TEXT)) {
            textEdit.setText(state.getString(KEY_ENTERED_TEXT));
            // Puts the cursor after the last character.
            textEdit.setSelection(textEdit.getText().length());
        }
        textEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is taken here, before the activity pops the stack without the text.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Other keys go on to normal handling.
                    return false;
                }
                // Both down and up are consumed, but only an up that was not cancelled returns, so
                // one press returns once.
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    returnText();
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        textEdit.requestFocus();
        // Posted, so the keyboard is asked for once the field is attached and focused.
        textEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = inputMethodManager();
                // isTop is checked when the runnable runs, so no keyboard opens for a screen that
                // is no longer on top by then.
                if (imm != null && isTop()) {
                    imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        InputMethodManager imm = inputMethodManager();
        if (imm != null) {
            // Hidden on pause so the keyboard does not stay up over the next screen.
            imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onNavigationClicked() {
        returnText();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.tool_done) {
            returnText();
        } else {
            super.onToolbarMenuClicked(menuItem);
        }
    }

    private InputMethodManager inputMethodManager() {
        return getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }

    /**
     * Pops back with the received state and the entered text. An empty entry brings the
     * placeholder back and marks the text as not edited, so Apply adds no layer for it.
     */
    private void returnText() {
        // Works on a copy, so the received arguments stay unchanged and all their other keys go
        // back with the result.
        Bundle state = new Bundle(getArgumentsBundle());
        String text = textEdit.getText().toString();
        // Input made only of whitespace counts as empty.
        if (text.trim().isEmpty()) {
            state.putString(KEY_ENTERED_TEXT, getString(R.string.tap_here_to_type));
            state.putBoolean(KEY_EDITED_TEXT, false);
        } else {
            state.putString(KEY_ENTERED_TEXT, text);
            state.putBoolean(KEY_EDITED_TEXT, true);
        }
        communicator.navigate(null, HistoryMode.POP, state);
    }
}
