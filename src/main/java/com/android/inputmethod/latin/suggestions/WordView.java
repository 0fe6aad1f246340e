/*
 * Stacks an ImageView showing a "…" hint above a TextView that holds one suggestion word, so the
 * hint sits over the word. A word with '#' or '*' after its first character is split by
 * splitSuggestion: the primary part becomes the TextView text and the secondary part is drawn into
 * a bitmap set as the TextView's bottom compound drawable. The constructor measures the subtitle
 * and hint heights once, and those heights drive the negative paddings that make hint, word and
 * subtitle overlap. The hint starts transparent and shows only after setMoreSuggestionsHint gets a
 * visible color; most other setters and getters forward to the inner TextView.
 */
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.BuildConfig;
import com.android.inputmethod.latin.R;
import com.ixvotec.settings.IxvotecSettings;

public class WordView extends LinearLayout {
    private static final String TAG = WordView.class.getSimpleName();
    private static final String MORE_SUGGESTIONS_HINT = "\u2026";
    private TextView mainTextView;
    ImageView moreSuggestionsHintView;

    private int mSubtitleHeight;
    private int mMoreSuggestionsHeight;
    private float mSubtitleTextSize;
    private int mSubtitleTextColor;
    private Drawable mMoreSuggestionsImage;

    public WordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        setPadding(0, 0, 0, 0);

        mainTextView = new TextView(context, attrs, defStyle);
        // The subtitle text is 70% of the main text size, so a 40px word gets a 28px subtitle.
        mSubtitleTextSize = mainTextView.getTextSize() * 0.70f;
        mSubtitleTextColor = mainTextView.getCurrentTextColor();

        IxvotecSettings settings = new IxvotecSettings(context);
        // Hands the subtitle color to IxvotecSettings; what it does with the color lives in that
        // class.
        settings.setSuggestionsSubColor(mSubtitleTextColor);

        Resources res = getResources();
        // Sample text with ascenders and descenders sets the subtitle height
        Drawable subtitled = getWordSubtitle(res, "AMVhltbdypqjg", mSubtitleTextSize, 0, mSubtitleTextColor, true);
        // While this first call runs, mSubtitleHeight is still 0, so getWordSubtitle uses its
        // fallback height. From here on every subtitle bitmap gets this fixed height, so subtitles
        // of different words line up.
        mSubtitleHeight = subtitled.getIntrinsicHeight();

        // Blue is only used to draw something measurable; the color does not change the bitmap
        // size.
        mMoreSuggestionsImage = getMoreSuggestionsHint(res, res.getDimension(R.dimen.config_more_suggestions_hint_text_size), Color.BLUE);
        mMoreSuggestionsHeight = mMoreSuggestionsImage.getIntrinsicHeight();
        // Rebuilt fully transparent, so the hint stays invisible until
        // setMoreSuggestionsHint supplies a color.
        mMoreSuggestionsImage = getMoreSuggestionsHint(res, res.getDimension(R.dimen.config_more_suggestions_hint_text_size), Color.TRANSPARENT);

        moreSuggestionsHintView  = new ImageView(context);
        moreSuggestionsHintView.setImageDrawable(mMoreSuggestionsImage);
        // A negative bottom padding of half the hint height pulls the word up into the hint's
        // lower part.
        moreSuggestionsHintView.setPadding(0, 0, 0, -mMoreSuggestionsHeight/2);
        addView(moreSuggestionsHintView);
        addView(mainTextView);


    }

    public void setText(CharSequence text) {
        // Null or empty text also removes any subtitle drawable left by an earlier split word.
        if(text==null || text.length()<=0){
            mainTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mainTextView.setText(text);
            return;
        }
        boolean bold = false;
        // Bold is detected only from a StyleSpan whose style equals Typeface.BOLD, so a
        // BOLD_ITALIC span does not count.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            StyleSpan[] spans = spannable.getSpans(0, text.length(), StyleSpan.class);
            for (StyleSpan span: spans) {
                if (span.getStyle() == Typeface.BOLD) {
                    if (BuildConfig.DEBUG) Log.d(TAG, "Text " + text + " is set to BOLD (" + span.getStyle() + ")");
                    bold = true;
                    break;
                }
            }
        }

        int hashPos = text.toString().indexOf('#');
        int starPos = text.toString().indexOf('*');
        // A marker at index 0 does not count as a split, so "#abc" is shown unchanged. This
        // condition matches splitSuggestion, which therefore never returns null on this branch.
        if(hashPos >0 || starPos >0){
            if(bold){
                mainTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }else {
                mainTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            SuggestionSplit suggestionSplit = splitSuggestion(text.toString());
            mainTextView.setText(suggestionSplit.primaryWord);
            Resources res = getResources();
            // The offset raises the subtitle baseline by the hint height inside its fixed-height
            // bitmap.
            Drawable subtitled = getWordSubtitle(res, suggestionSplit.secondaryWord, mSubtitleTextSize, mMoreSuggestionsHeight,
                    mSubtitleTextColor, bold);
            Drawable[] drawables = mainTextView.getCompoundDrawables();
            mainTextView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], subtitled);
            // With a hint height of 30 the padding is -20, pulling the subtitle up close under the
            // word.
            mainTextView.setCompoundDrawablePadding(-(mMoreSuggestionsHeight*2)/3);
            // Back to the constructor's overlap, in case a plain word set it positive.
            moreSuggestionsHintView.setPadding(0, 0, 0, -mMoreSuggestionsHeight/2);
        }else {
            // A plain word has no subtitle below it, so the hint gets positive bottom padding
            // instead of overlapping the word.
            moreSuggestionsHintView.setPadding(0, 0, 0, mMoreSuggestionsHeight/2);
            // A plain word drops the subtitle of an earlier split word.
            Drawable[] drawables = mainTextView.getCompoundDrawables();
            mainTextView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], null);
            mainTextView.setText(text);
        }
    }

    public static class SuggestionSplit{
        public String primaryWord;
        public String secondaryWord;
    }

    /**
     * '#' is checked first: "cat#dog" gives primary "cat" and secondary "dog", while '*' reverses
     * the roles, so "dog*cat" gives primary "cat" and secondary "dog". "a*b#c" splits at '#' into
     * "a*b" and "c". The method returns null for null input, for input with no marker, and when
     * the only marker sits at index 0.
     */
    public static SuggestionSplit splitSuggestion(String word){
        if(word==null)
            return null;
        if(!word.contains("#") && !word.contains("*"))
            return null;
        SuggestionSplit suggestionSplit = new SuggestionSplit();
        int hashPos = word.indexOf('#');
        int starPos = word.indexOf('*');
        if(hashPos > 0){
            suggestionSplit.primaryWord = word.substring(0, hashPos);
            suggestionSplit.secondaryWord = word.substring(hashPos+1);
        }
        else if (starPos > 0){
            suggestionSplit.primaryWord = word.substring(starPos+1);
            suggestionSplit.secondaryWord = word.substring(0, starPos);
        }else
            return null;
        return suggestionSplit;
    }

    /**
     * Redraws the hint bitmap in the given color; Color.TRANSPARENT hides it again without
     * changing its size.
     */
    public void setMoreSuggestionsHint(int color){
        Resources res = getResources();
        mMoreSuggestionsImage = getMoreSuggestionsHint(res, res.getDimension(R.dimen.config_more_suggestions_hint_text_size), color);
        moreSuggestionsHintView.setImageDrawable(mMoreSuggestionsImage);
    }

    public void setCompoundDrawablePadding(int pad){
        mainTextView.setCompoundDrawablePadding(pad);
    }
    public void setTypeface(Typeface typeface) {
        mainTextView.setTypeface(typeface);
    }

    public void setPaintFlags(int flags) {
        mainTextView.setPaintFlags(flags);
    }

    public void setTextScaleX(float size) {
        mainTextView.setTextScaleX(size);
    }

    public void setTextColor(int color) {
        mainTextView.setTextColor(color);
    }

    /**
     * All-null arguments clear every drawable. Otherwise a drawable already set on a side is kept
     * over the passed one, so only empty sides are filled. The underlying setCompoundDrawables
     * does not set bounds, so callers must set them first.
     */
    public void setCompoundDrawables (Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left == null && top == null && right == null && bottom == null)
            mainTextView.setCompoundDrawables(null, null, null, null);
        else {
            Drawable[] drawables = mainTextView.getCompoundDrawables();
            if (drawables[0] != null)
                left = drawables[0];
            if (drawables[1] != null)
                top = drawables[1];
            if (drawables[2] != null)
                right = drawables[2];
            if (drawables[3] != null)
                bottom = drawables[3];
            mainTextView.setCompoundDrawables(left, top, right, bottom);
        }
    }


    public CharSequence getText() {
        return mainTextView.getText();
    }

    public TextPaint getPaint() {
        return mainTextView.getPaint();
    }

    public int getPaintFlags() {
        return mainTextView.getPaintFlags();
    }

    public float getTextScaleX() {
        return mainTextView.getTextScaleX();
    }

    public int getCompoundPaddingLeft() {
        return mainTextView.getCompoundPaddingLeft();
    }

    public int getCompoundPaddingRight() {
        return mainTextView.getCompoundPaddingRight();
    }

    /**
     * Draws the subtitle into a bitmap of its own, centered horizontally, and wraps it so it can
     * serve as a compound drawable.
     */
    private Drawable getWordSubtitle(Resources res,  String subtitle, float textSize,
                                     float offset, int color, boolean bold) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);
        if(bold){
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }

        final Rect bounds = new Rect();
        paint.getTextBounds(subtitle, 0, subtitle.length(), bounds);
        // bounds.width() is an int, so adding 0.5 and rounding always yields one pixel more: a
        // width of 41 becomes 42.
        int width = Math.round(bounds.width() + 0.5f);
        int height = mSubtitleHeight;
        // Only the constructor's measuring call reaches this fallback. It makes the bitmap 1.5
        // times the glyph height so descenders fit below the baseline.
        if (height == 0)
            height = Math.round(bounds.height() + 0.5f) * 3 / 2;

        Bitmap buffer = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(buffer);
        // With offset 0 the baseline sits at the bitmap's bottom edge; a positive offset moves the
        // text up by that many pixels.
        canvas.drawText(subtitle, width / 2.0f, height - offset, paint);
        BitmapDrawable drawable = new BitmapDrawable(res, buffer);
        drawable.setTargetDensity(canvas);
        return drawable;
    }

    /**
     * Draws the "…" glyph into a bitmap 1.5 times its glyph height. The baseline is placed at the
     * glyph height, leaving the lower third empty, and the constructor and setText offset that
     * space with padding.
     */
    public static Drawable getMoreSuggestionsHint(Resources res, float textSize, int color) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);

        final Rect bounds = new Rect();
        paint.getTextBounds(MORE_SUGGESTIONS_HINT, 0, 1, bounds);
        int width = Math.round(bounds.width() + 0.5f);
        int height = Math.round(bounds.height() + 0.5f);
        Bitmap buffer = Bitmap.createBitmap(width, height * 3 / 2, Config.ARGB_8888);
        final Canvas canvas = new Canvas(buffer);
        // width / 2 uses integer division, so for an odd width the glyph center rounds down by
        // half a pixel.
        canvas.drawText(MORE_SUGGESTIONS_HINT, width / 2, height, paint);
        BitmapDrawable drawable = new BitmapDrawable(res, buffer);
        drawable.setTargetDensity(canvas);
        return drawable;
    }
}
