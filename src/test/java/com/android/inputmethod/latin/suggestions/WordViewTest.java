/*
 * Checks that WordView splits a suggestion at '#' or '*' in either order and shows the
 * Latin-letter part on its main text view with a subtitle drawable below. Also checks that a
 * leading '#' or empty text shows no subtitle, and that setting a hint colour replaces the hint
 * drawable.
 */
package com.android.inputmethod.latin.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordViewTest {

    @Test
    public void splitsPrimaryAndSecondaryAndDrawsTheSubtitle() {
        WordView view = new WordView(RuntimeEnvironment.getApplication(), null, 0);
        TextView main = (TextView) view.getChildAt(1);

        view.setText("vanakkam#வணக்கம்");
        assertEquals("vanakkam", main.getText().toString());
        // Index 3 of getCompoundDrawables is the bottom drawable.
        assertNotNull(main.getCompoundDrawables()[3]);

        view.setText("வணக்கம்*vanakkam");
        assertEquals("vanakkam", main.getText().toString());
        assertNotNull(main.getCompoundDrawables()[3]);

        view.setText("#plain");
        // A separator at the very start does not split, so the text is shown whole.
        assertEquals("#plain", main.getText().toString());
        assertNull(main.getCompoundDrawables()[3]);
        view.setText("");
        assertNull(main.getCompoundDrawables()[3]);

        Drawable before = view.moreSuggestionsHintView.getDrawable();
        view.setMoreSuggestionsHint(Color.RED);
        assertNotSame(before, view.moreSuggestionsHintView.getDrawable());
    }
}
