/*
 * Lays out a text string in an off-screen bitmap and draws that bitmap through a matrix that holds
 * its position and rotation. The text flows through normalizeNewlines, splitWords, wrapLines and
 * render: line breaks become separate words, words are packed into lines no wider than the bounds,
 * and render draws the lines left, centred, right or justified into a freshly sized bitmap. Some
 * setters change textPaint and then re-wrap or re-render, while others only store a value
 * (setText, setTextSize, setAlign, the enable flags), so the bitmap shows those changes only after
 * a later splitWords and wrapLines, as restoreState does. saveState and restoreState round-trip
 * the settings through a Bundle, and getNormalizedMatrix with onBoundsChanged keeps the placement
 * relative to the bounds when they change.
 */
package com.mibenex.blurphoto.blurpics.Layers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;

import com.mibenex.blurphoto.blurpics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import us.quasatro.quasatro.General.QuasatroApplication;

public class TextLayer implements OverlayLayer {

    /**
     * scaleText clamps the text size to the range between minTextSize and this value.
     */
    public final static float maxTextSize = QuasatroApplication.get().getResources().getDimension(R.dimen.text_max_size);
    public final static float minTextSize = QuasatroApplication.get().getResources().getDimension(R.dimen.text_min_size);
    /**
     * Shared by all instances and replaced with a new map each time a TextLayer is constructed.
     */
    public static HashMap<Integer, Typeface> typefaces;
    /**
     * One list of word strings per line; null until the first wrapLines.
     */
    private ArrayList<ArrayList<String>> lines;
    private float scaleFactor = 0;
    /**
     * render compares against this placeholder, and centres the bitmap only once the text differs
     * from it.
     */
    private String text = QuasatroApplication.get().getResources().getString(R.string.tap_here_to_type);
    /**
     * Built by splitWords; a word that followed a line break keeps a leading '\n' marker.
     */
    private ArrayList<String> words;
    private Matrix matrix;
    private Paint bitmapPaint;
    private TextPaint textPaint;
    private RectF bounds;
    private Bitmap bitmap;
    /**
     * While true, the first render of non-placeholder text centres the bitmap on the bounds and
     * clears this flag.
     */
    private boolean firstInit = true;
    private int fontIndex = 0;
    private float[] rotationAngles = new float[]{0, 90, 180, 270};
    /**
     * On a 0 to 100 scale, multiplied by 2.55 for the paint: 100 gives 255 and 50 gives 127. It
     * sets the text's own alpha as well as the shadow's.
     */
    private int shadowAlpha = 100;
    private float shadowValue = 50;
    private float spacingValue = 50;
    /**
     * The alpha byte here is zero; the alpha comes from shadowAlpha through setAlpha, which must
     * run after setColor.
     */
    private int textColor = 0xFFFFFF;
    private boolean shadowEnabled = false;
    private float textSize = QuasatroApplication.get().getResources().getDimension(R.dimen.text_mean_size);
    private boolean letterSpacingEnabled = false;
    /**
     * 0 draws lines at the left, 1 centres them, 2 justifies them and 3 aligns them right; any
     * other value draws no text.
     */
    private int alignment = 1;
    private boolean edited = false;

    public TextLayer(RectF bounds) {
        this.bounds = bounds;
        matrix = new Matrix();
        // The typeface map must exist before initPaint reads typefaces.get(fontIndex), and words
        // must exist before wrapLines packs them.
        initTypefaces();
        initPaint();
        firstInit = true;
        splitWords();
        wrapLines();
    }

    /**
     * With no lines yet, a full split and wrap is needed; otherwise the existing lines are only
     * redrawn with the new paint.
     */
    private void refreshLayout() {
        if (lines == null) {
            splitWords();
            wrapLines();
        } else
            render();
    }

    private void renderLeftAligned() {
        // The tallest line height serves as the line pitch and as the left and right margin.
        PointF maxWordBounds = getMaxWordBounds();
        float xOffset = maxWordBounds.y;
        // The ascent is negative, so this moves the first baseline below the top margin; for
        // example, a height of 40, ascent -30 and descent 8 give 40 + 11 = 51.
        float yOffset = maxWordBounds.y - (textPaint.descent() + textPaint.ascent()) / 2f;
        // Both sizes are floored at 1 because Bitmap.createBitmap rejects zero sizes; the height
        // holds one pitch of height plus descent per line, plus one extra height.
        bitmap = Bitmap.createBitmap(Math.max((int) (maxWordBounds.x + xOffset * 2), 1), Math.max((int) ((maxWordBounds.y + textPaint.descent()) * lines.size()) + (int) maxWordBounds.y, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                String text = "";
                for (String word : lines.get(i)) {
                    text += (word.charAt(0) == '\n' ? word.substring(1, word.length()) : word);
                }

                Rect region = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), region);

                switch (alignment) {
                    case 0:
                        canvas.drawText(text, xOffset + 0, yOffset, textPaint);
                        break;
                    case 1:
                        // Centred text starts at half the difference between the widest line and
                        // this line; for example, 300 and 200 start 50 past the margin.
                        canvas.drawText(text, xOffset + (maxWordBounds.x - region.width()) / 2f, yOffset, textPaint);
                        break;
                    case 3:
                        canvas.drawText(text, xOffset + maxWordBounds.x - region.width(), yOffset, textPaint);
                        break;
                }

                yOffset += maxWordBounds.y + textPaint.descent();
            }
        }
    }

    private void renderJustified() {
        PointF maxLineBounds = getMaxLineBounds();
        float xOffset = maxLineBounds.y;
        float yOffset = maxLineBounds.y - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The width has three margins instead of two, which leaves room for the extra space
        // inserted in lines shorter than the widest.
        bitmap = Bitmap.createBitmap(Math.max((int) (maxLineBounds.x + xOffset * 3), 1), Math.max((int) ((maxLineBounds.y + textPaint.descent()) * lines.size()) + (int) maxLineBounds.y, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (lines != null) {
            int maxWords = maxWordsPerLine();
            for (int i = 0; i < lines.size(); i++) {

                float xOffsetOrig = xOffset;
                int lineLength = 0;
                for (String word : lines.get(i)) {
                    if (word.charAt(0) == '\n') {
                        word = word.substring(1, word.length());
                    }
                    Rect region = new Rect();
                    // The trailing space each packed word carries is left out, so only the visible
                    // widths are summed.
                    textPaint.getTextBounds(word.substring(0, word.length() - 1), 0, word.length() - 1, region);
                    lineLength += region.width();
                }

                // The unused width is shared among the gaps between words; for example, a widest
                // line of 300, word widths summing to 240 and three words give 30 per gap. A
                // one-word line has no gaps and gets 0.
                float space = (lines.get(i).size() - 1 == 0) ? 0 : (maxLineBounds.x - lineLength) / (lines.get(i).size() - 1);
                // A space width is added on top because the measured widths above exclude the
                // words' trailing spaces.
                space += textPaint.measureText(" ");
                for (int j = 0; j < lines.get(i).size(); j++) {
                    String word = lines.get(i).get(j);

                    if (word.charAt(0) == '\n') {
                        word = word.substring(1, word.length());
                    }

                    Rect region = new Rect();
                    textPaint.getTextBounds(word, 0, word.length(), region);

                    canvas.drawText(word, xOffset, yOffset, textPaint);

                    // A line with fewer words than the fullest line gets one extra space width per
                    // missing word before its last word.
                    if (maxWords != lines.get(i).size() && j == lines.get(i).size() - 2) {
                        int numSpacers = maxWords - lines.get(i).size();
                        xOffset += numSpacers * textPaint.measureText(" ");
                    }

                    xOffset += space + region.width();
                }

                xOffset = xOffsetOrig;
                yOffset += maxLineBounds.y + textPaint.descent();
            }
        }
    }

    private int maxWordsPerLine() {
        if (lines != null) {
            int maxWords = 0;
            for (int i = 0; i < lines.size(); i++)
                maxWords = Math.max(lines.get(i).size(), maxWords);
            return maxWords;
        } else
            return 0;
    }

    /**
     * Rewrites each line break as " \n" so that splitting on spaces turns the text after a break
     * into its own word starting with '\n'; for example, "ab\ncd" becomes "ab \ncd".
     */
    private String normalizeNewlines() {
        words = new ArrayList<>();
        String text = this.text;
        String normalized = "";
        int newline = text.indexOf("\n");

        if (newline == -1) {
            normalized = "";
        } else
            normalized += text.substring(0, newline) + " " + "\n";

        while (newline != -1) {
            text = text.substring(newline + 1, text.length());
            newline = text.indexOf("\n");

            if (newline != -1) {
                normalized += text.substring(0, newline) + " " + "\n";
            }
        }

        normalized += text;

        return normalized;
    }

    private static void initTypefaces() {
        typefaces = new TypefaceMap();
    }

    /**
     * Reverses getNormalizedMatrix for the given bounds: a normalized x of 0.1 in bounds 1000 wide
     * and centred at 500 becomes 0.1 * 1000 + 500 = 600. The other matrix entries stay unchanged.
     */
    private float[] computeMatrixValues(Matrix matrix, RectF bounds) {
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] *= bounds.width();
        values[Matrix.MTRANS_Y] *= bounds.height();
        values[Matrix.MTRANS_X] += bounds.centerX();
        values[Matrix.MTRANS_Y] += bounds.centerY();
        return values;
    }

    @SuppressLint("NewApi")
    private void applyShadow(int alpha) {
        // A shadowValue of 50 gives 2.5: on API 21 and above that is a blur radius of 3.49 and an
        // offset of 2.5, and below API 21 a radius of 0.625.
        float scaled = shadowValue / 20f;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Letter spacing is reapplied here so the paint matches the current spacing settings
            // whenever the shadow is refreshed.
            if (letterSpacingEnabled) {
                textPaint.setLetterSpacing(spacingValue / 100f);
            } else
                textPaint.setLetterSpacing(0);

            textPaint.setShadowLayer(scaled + 0.99f, scaled, scaled, Color.argb(alpha, 0, 0, 0));
        } else
            textPaint.setShadowLayer(scaled / 4.f, scaled, scaled, Color.argb(alpha, 0, 0, 0));
    }

    public static HashMap<Integer, Typeface> getTypefaces() {
        return typefaces;
    }

    public String getText() {
        return text;
    }

    public boolean isEdited() {
        return edited;
    }

    @Override
    public int draw(Canvas canvas) {
        // Nothing is drawn before the first render has produced a bitmap.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return 0;
    }

    @SuppressLint("NewApi")
    public void initPaint() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // The alpha is set after setColor, because setColor also replaces the alpha.
        textPaint.setAlpha((int) (shadowAlpha * 2.55f));
        textPaint.setTextAlign(TextPaint.Align.LEFT);
        textPaint.setTypeface(typefaces.get(fontIndex));
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (letterSpacingEnabled) {
                textPaint.setLetterSpacing(spacingValue / 100f);
            } else
                textPaint.setLetterSpacing(0);
        }

        if (shadowEnabled) {
            applyShadow((int) (shadowAlpha * 2.55f));
        }

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Bitmap filtering smooths the text bitmap when the matrix scales or rotates it.
        bitmapPaint.setFilterBitmap(true);
    }

    @SuppressLint("NewApi")
    public void setSpacing(float value) {
        spacingValue = value;
        // Below API 21, or with letter spacing off, the value is only stored. Otherwise the text
        // is re-wrapped, which needs an existing bitmap.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (letterSpacingEnabled) {
                textPaint.setLetterSpacing(value / 100f);
                textPaint.setTextSize(textSize);

                float oldWidth = bitmap.getWidth();
                wrapLines();
                float newWidth = bitmap.getWidth();
                float widthDelta = oldWidth - newWidth;
                // Shifting by half the width change keeps the bitmap's horizontal centre in place;
                // for example, a width going from 200 to 240 moves the bitmap left by 20.
                matrix.postTranslate((widthDelta) / 2f, 0);
            }
        }
    }

    /**
     * The size is clamped to [minTextSize, maxTextSize]. After re-wrapping, the offset between
     * origin and the matrix translation scales by the bitmap's growth. Example:
     * an offset of 100 becomes 200 when the width doubles.
     */
    public void scaleText(float factor, PointF origin) {
        float oldWidth = bitmap.getWidth();
        float oldHeight = bitmap.getHeight();
        float newSize = getTextSize() * factor;

        if (newSize > maxTextSize) {
            newSize = maxTextSize;
        } else if (newSize < minTextSize) {
            newSize = minTextSize;
        }

        textSize = newSize;
        textPaint.setTextSize(newSize);
        splitWords();
        wrapLines();

        // These ratios of new to old bitmap size scale the offset described above, separately on
        // each axis.
        float scaleX = bitmap.getWidth() / oldWidth;
        float scaleY = bitmap.getHeight() / oldHeight;

        float[] values = new float[9];
        matrix.getValues(values);

        float originalCenterDX = values[Matrix.MTRANS_X] - origin.x;
        float originalCenterDY = values[Matrix.MTRANS_Y] - origin.y;

        matrix.postTranslate(-originalCenterDX, -originalCenterDY);
        matrix.postTranslate(originalCenterDX * scaleX, originalCenterDY * scaleY);
    }

    public void setTextColor(int value) {
        textColor = value;
        textPaint.setColor(value);
        // The alpha from shadowAlpha is reapplied, because setColor replaced it with the colour's
        // own alpha.
        textPaint.setAlpha((int) (shadowAlpha * 2.55f));
        refreshLayout();
    }

    public void translate(PointF translation) {
        matrix.postTranslate(translation.x, translation.y);
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        splitWords();
        wrapLines();
    }

    public void onBoundsChanged(RectF oldBounds, RectF currBounds) {
        // The normalized placement must be taken against the old bounds, which this.bounds still
        // holds until setBounds runs below.
        float[] matrixValues = computeMatrixValues(getNormalizedMatrix(), currBounds);

        if (!oldBounds.equals(currBounds)) {
            // The text size scales with the width ratio, so bounds that grow from 500 to 1000 wide
            // double it.
            setTextSize(getTextSize() * (currBounds.width() / oldBounds.width()));
            setMatrixValues(matrixValues);
            setBounds(currBounds);
        }
    }

    public void restoreState(Bundle state) {
        // An empty bundle leaves the layer unchanged. Keys missing from a non-empty bundle read as
        // false, 0 or null by Bundle's defaults.
        if (state.keySet().size() > 0) {
            setFirstInit(state.getBoolean("first_init"));
            setShadowEnabled(state.getBoolean("text_shadow_init"));
            setLetterSpacingEnabled(state.getBoolean("text_spacing_init"));
            setEdited(state.getBoolean("edited_text"));
            setFontIndex(state.getInt("font_index"));
            setAlign(state.getInt("toolbar_index_align"));
            setShadowAlpha(state.getInt("shadow_alpha_value"));
            setShadowValue(state.getFloat("shadow_value"));
            // setTextColor and setSpacing lay out the text held before setText runs; the split and
            // wrap at the end lay out the restored text with every restored setting.
            setTextColor(state.getInt("text_color"));
            setSpacing(state.getFloat("spacing_value"));
            setTextSize(state.getFloat("text_size"));
            setText(state.getString("entered_text"));
            setMatrixValues(state.getFloatArray("matrix_values"));
            splitWords();
            wrapLines();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    public void setMatrixValues(float[] values) {
        matrix.setValues(values);
    }

    public Bitmap exportBitmap() {
        // The shadow layer is cleared on the paint itself and stays off until applyShadow runs
        // again, so the exported bitmap and later renders have no shadow.
        textPaint.setShadowLayer(0f, 0f, 0f, Color.argb(0, 0, 0, 0));
        wrapLines();
        return bitmap;
    }

    public void setShadowValue(float value) {
        shadowValue = value;

        // With shadows disabled, the value is only stored and is applied the next time the shadow
        // is enabled and refreshed.
        if (shadowEnabled) {
            applyShadow((int) (shadowAlpha * 2.55f));
            render();
        }
    }

    public void rotate(float angle, PointF origin) {
        float dx = origin.x;
        float dy = origin.y;

        matrix.postTranslate(-dx, -dy);
        // The angle is in radians and is negated, so an angle of pi/2 rotates by -90 degrees. The
        // translations around the rotation make it turn about the given origin.
        matrix.postRotate((float) Math.toDegrees(-angle));
        matrix.postTranslate(dx, dy);
    }

    public void setAlignment(int align) {
        alignment = align;
        render();
    }

    /**
     * This only stores the flag; setSpacing and applyShadow read it later.
     */
    public void setLetterSpacingEnabled(boolean letterSpacingEnabled) {
        this.letterSpacingEnabled = letterSpacingEnabled;
    }

    public Bitmap getBitmap() {
        // Each call re-wraps and re-renders, so the returned bitmap reflects the current paint and
        // words.
        wrapLines();
        return bitmap;
    }

    public void setTextSize(float textSize) {
        // This updates only the size; the bitmap keeps its old layout until the next wrap.
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
    }

    public void setShadowAlpha(int value) {
        shadowAlpha = value;
        // The text's own alpha follows this value as well as the shadow's alpha.
        textPaint.setAlpha((int) (value * 2.55f));
        if (shadowEnabled) {
            applyShadow((int) (shadowAlpha * 2.55f));
        }
        render();
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
        textPaint.setTypeface(typefaces.get(fontIndex));
        // The words are kept and only re-wrapped, since changing the font changes widths but not
        // the text.
        wrapLines();
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public float getLetterSpacing() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Below API 21 the paint has no letter spacing, so the reported value is 0.
            return spacingValue;
        } else
            return 0;
    }

    public void setAlign(int value) {
        // Unlike setAlignment, this only stores the value and does not render.
        alignment = value;
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public Matrix getMatrix() {
        // This returns the live matrix, so changes made by the caller move the text directly.
        return matrix;
    }

    // Splits words that are too wide and packs fitting words into lines of the bounds' width
    public void wrapLines() {
        lines = new ArrayList<>();

        float maxWidth = bounds.width();

        // Each outer iteration starts a new line with the full width available.
        for (int k = 0; k < words.size(); k++) {
            float space = maxWidth;

            // A word is cut into pieces of breakText characters, one piece per line, and at least
            // one character where the bounds are narrower than a letter. A word that fits gets a
            // trailing space, and the words after it join its line while they fit the space left.
            int num = textPaint.breakText(words.get(k), true, space, null);
            // For example, with room for four characters, "abcdefghij" gives the lines "abcd",
            // "efgh" and "ij". The last piece gets no trailing space, and the next word starts a
            // new line.
            if (num < words.get(k).length()) {
                String text = words.get(k);

                while (!text.equals("") && num < words.get(k).length()) {
                    num = Math.max(num, 1);
                    lines.add(new ArrayList<>(Collections.singletonList(text.substring(0, num))));
                    text = text.substring(num, text.length());
                    num = textPaint.breakText(text, true, space, null);
                }

            } else {
                space -= textPaint.measureText(words.get(k) + " ");
                lines.add(new ArrayList<>(Collections.singletonList(words.get(k) + " ")));
                if (k + 1 < words.size()) {
                    num = textPaint.breakText(words.get(k + 1), true, space, null);
                    // A word carrying a line-break marker never joins the current line, so it
                    // starts the next one.
                    while (k + 1 < words.size() && num == words.get(k + 1).length() && !words.get(k + 1).contains("\n")) {
                        k++;

                        lines.get(lines.size() - 1).add(words.get(k) + " ");
                        space -= textPaint.measureText(words.get(k) + " ");
                        if (k + 1 < words.size()) {
                            num = textPaint.breakText(words.get(k + 1), true, space, null);
                        }
                    }
                }
            }
        }

        // Every wrap ends in a render, so the bitmap always matches the new lines.
        render();
    }

    public void render() {
        switch (alignment) {
            case 2:
                renderJustified();
                break;
            default:
                renderLeftAligned();
                break;
        }

        // The centring happens once, on the first render whose text is no longer the placeholder.
        if (firstInit && !text.equals(QuasatroApplication.get().getResources().getString(R.string.tap_here_to_type))) {
            centerOnBounds();
            firstInit = false;
        }
    }

    public void centerOnBounds() {
        // This is a relative shift; from an identity matrix it centres the bitmap on the bounds.
        // For example, a centre of (500, 400) with a 200 by 100 bitmap gives a translation of
        // (400, 350).
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() / 2f, bounds.centerY() - bitmap.getHeight() / 2f);
    }

    public Matrix getNormalizedMatrix() {
        PointF p = getTranslation();
        // The translation is stored as a fraction of the bounds size measured from their centre;
        // for example, 600 in bounds 1000 wide centred at 500 gives 0.1. Scale and rotation
        // entries are copied as they are.
        float px = (p.x - bounds.centerX()) / bounds.width();
        float py = (p.y - bounds.centerY()) / bounds.height();
        Matrix normalized = new Matrix();
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = px;
        values[Matrix.MTRANS_Y] = py;
        normalized.setValues(values);
        return normalized;
    }

    public PointF getTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public PointF getMaxWordBounds() {
        // Each line's words are joined and measured as one string, and the result keeps the widest
        // width and tallest height. Starting at 1 keeps both values at least 1.
        PointF pt = new PointF(1, 1);
        for (int i = 0; i < lines.size(); i++) {
            Iterator<String> iterator = lines.get(i).iterator();
            String text = "";
            while (iterator.hasNext()) {
                text += iterator.next();
            }
            Rect region = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), region);
            pt.y = Math.max(region.height(), pt.y);
            pt.x = Math.max(region.width(), pt.x);
        }
        return pt;
    }

    public PointF getMaxLineBounds() {
        // Here each word is measured on its own and the widths are summed per line, so this width
        // can differ from the width of the joined line.
        PointF pt = new PointF(0, 0);
        for (int i = 0; i < lines.size(); i++) {
            float lineWidth = 0;
            for (String word : lines.get(i)) {
                Rect region = new Rect();
                textPaint.getTextBounds(word, 0, word.length(), region);
                lineWidth += region.width();
                pt.y = Math.max(region.height(), pt.y);
            }
            pt.x = Math.max(lineWidth, pt.x);
        }
        return pt;
    }

    public void splitWords() {
        words = new ArrayList<>();

        // The string is split on single spaces; for example, "ab \ncd" gives the words "ab" and
        // "\ncd".
        String text = normalizeNewlines();
        int space;
        while (!text.equals("")) {
            space = text.indexOf(" ");
            words.add(text.substring(0, (space == -1) ? text.length() : space));
            if (space == -1)
                text = "";
            else
                text = text.substring(space + 1, text.length());
        }
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("first_init", isFirstInit());

        bundle.putBoolean("text_spacing_init", isLetterSpacingEnabled());
        bundle.putBoolean("text_shadow_init", isShadowEnabled());
        bundle.putBoolean("edited_text", isEdited());

        bundle.putInt("font_index", getFontIndex());
        bundle.putInt("toolbar_index_align", getAlignment());
        // The colour is read from the paint, so the saved value includes the alpha that came from
        // shadowAlpha.
        bundle.putInt("text_color", getTextColor());
        bundle.putInt("shadow_alpha_value", getShadowAlpha());

        bundle.putFloat("shadow_value", getShadowValue());
        bundle.putFloat("spacing_value", getSpacingValue());
        bundle.putFloat("text_size", getTextSize());

        bundle.putString("entered_text", getText());

        // The raw matrix is saved, not the normalized one, so a restore places the text at the
        // same absolute position.
        bundle.putFloatArray("matrix_values", getMatrixValues());

        return bundle;
    }

    public boolean isFirstInit() {
        return firstInit;
    }

    public float[] getMatrixValues() {
        // This returns a copy, so changing the array does not move the text.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public float getShadowValue() {
        return shadowValue;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public boolean isLetterSpacingEnabled() {
        return letterSpacingEnabled;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }


    public float getSpacingValue() {
        return spacingValue;
    }

    public int getAlignment() {
        return alignment;
    }
}
