/*
 * Robolectric tests for SolvanActivity, a reader that turns text into speech. open optionally
 * seeds the autosaved text, builds the activity, registers media info for the cached WAV files the
 * player may be given, and reports a successful start to the text-to-speech listener. run stands
 * in for real time. Each step sleeps so background synthesis can move on, marks items that are
 * still in START as done, advances the main looper by 100 ms, and records each change in the
 * player's data source. The tests cover splitting text by script, the Play, Pause and Resume title
 * on menu item 1, reading from a selection or from the cursor, highlighting, speeds and stop.
 */
package com.talvatix.solvanlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;

import com.talvatix.sellinam.AppTestSupport;
import com.talvatix.sellinam.SolvanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolvanTest {
    /**
     * The test text has Tamil and English on the first line and Tamil on the second; the reader
     * splits it into three segments.
     */
    private static final String TEXT = "வணக்கம் friends.\nநன்றி";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * When savedText is null, the autosave preference is left alone. commit writes at once, so the
     * activity sees the value as soon as it is created.
     */
    private static SolvanActivity open(Intent intent, String savedText) {
        if (savedText != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("com.talvatix.solvan.autosave", savedText).commit();
        }
        SolvanActivity activity = Robolectric.buildActivity(SolvanActivity.class, intent).setup().get();
        // Idling the main looper runs the start-up work the activity posted.
        shadowOf(Looper.getMainLooper()).idle();
        File cache = activity.getCacheDir();
        // Robolectric's media player needs registered MediaInfo for every source it is given. Each
        // clip is declared 1000 ms long with no preparation delay, and media info is set up only
        // for indices 0 to 9 and for pause.wav.
        for (int i = 0; i < 10; i++) {
            media(new File(cache, "audioFile_" + i + ".wav"));
        }
        media(new File(cache, "pause.wav"));
        ShadowTextToSpeech tts = shadowOf(activity.getAndroidTextToSpeech());
        // The activity's own listener is called with SUCCESS, which stands for a finished engine
        // start.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    private static void media(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static Menu menu(SolvanActivity activity) {
        return activity.getOptionsMenu();
    }

    /** Lets the host run for a while: synthesis threads, the English engine's completion, playback. */
    private static List<DataSource> run(SolvanActivity activity, int steps) throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowTextToSpeech tts = shadowOf(activity.getAndroidTextToSpeech());
        for (int i = 0; i < steps; i++) {
            // The real sleep gives background synthesis threads time to run; idling the looper
            // does not run them.
            Thread.sleep(30);
            // Items are marked done only after the shadow has seen a synthesizeToFile call. Each
            // item still in START then gets onDone with its index as the utterance id.
            if (tts.getLastSynthesizeToFileText() != null && activity.getSynthesizedStates() != null) {
                for (int item = 0; item < activity.getLines().size(); item++) {
                    if (activity.getSynthesizedStates().get(item) == SolvanLibActivity.SynthesizedState.START) {
                        tts.getUtteranceProgressListener().onDone(String.valueOf(item));
                    }
                }
            }
            // Each step moves the fake clock 100 ms, so a 1000 ms clip lasts about ten steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            DataSource source = shadowOf(activity.getMPlayer()).getDataSource();
            // A source is added only when it differs from the last one recorded, so the list gives
            // the order of distinct clips.
            if (source != null && (played.isEmpty() || !played.get(played.size() - 1).equals(source))) {
                played.add(source);
            }
        }
        return played;
    }

    @Test
    public void readsTamilAndEnglishToTheEnd() throws Exception {
        SolvanActivity activity = open(new Intent(), TEXT);
        assertEquals(TEXT, activity.getTextView().getText().toString());
        // Menu item 1 is the Play and Pause toggle.
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals("Pause", menu(activity).getItem(1).getTitle());
        // The newline is not kept in any segment, and the trailing space stays with the Tamil word
        // before it.
        assertEquals(Arrays.asList("வணக்கம் ", "friends.", "நன்றி"),
                Arrays.asList(activity.getLines().get(0).getLine(), activity.getLines().get(1).getLine(), activity.getLines().get(2).getLine()));

        List<DataSource> played = run(activity, 60);
        List<DataSource> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            expected.add(DataSource.toDataSource(new File(activity.getCacheDir(), "audioFile_" + i + ".wav").getAbsolutePath()));
        }
        // The three clips must play in item order, audioFile_0 to audioFile_2, and pause.wav must
        // never be recorded as a source.
        assertEquals(expected, played);
        // 44 bytes is the size of a plain WAV header, so the last clip must hold some audio after
        // it.
        assertTrue(new File(activity.getCacheDir(), "audioFile_2.wav").length() > 44);
        // The last text sent to synthesizeToFile is the English segment, not the Tamil segment
        // read after it.
        assertEquals("friends.", shadowOf(activity.getAndroidTextToSpeech()).getLastSynthesizeToFileText());
        assertEquals("Play", menu(activity).getItem(1).getTitle());
        assertFalse(menu(activity).getItem(2).isEnabled());
    }

    @Test
    public void sharedTextIsReadAtOnceAndNotSaved() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "பகிர்ந்த வரி");
        SolvanActivity activity = open(send, "saved text");
        run(activity, 3);
        assertEquals("Pause", menu(activity).getItem(1).getTitle());
        assertEquals("பகிர்ந்த வரி", activity.getLines().get(0).getLine());
        assertEquals("saved text", PreferenceManager.getDefaultSharedPreferences(activity).getString("com.talvatix.solvan.autosave", ""));

        // A STORY_CONTENT extra holding HTML is shown and kept as plain text with its tags
        // stripped.
        Intent story = new Intent().putExtra("STORY_CONTENT", "<p>Story <b>text</b></p>");
        SolvanActivity reader = open(story, null);
        assertEquals("Story text", reader.getSharedtext());
        assertEquals("Story text", reader.getTextView().getText().toString());
    }

    @Test
    public void splitterCutsByScriptAndKeepsEveryCharacter() {
        SolvanTextSplitter splitter = new SolvanTextSplitter();
        // Digits, the comma and the trailing space stay in the English run, and each segment keeps
        // its own trailing space, so joining the parts gives the input back.
        assertEquals(Arrays.asList("வணக்கம் ", "Hello, 42 ", "உலகம்!"), splitter.splitLineByScript("வணக்கம் Hello, 42 உலகம்!", "IN"));
        // Spaces and digits with a single run of letters make one segment.
        assertEquals(Arrays.asList("  12 abc"), splitter.splitLineByScript("  12 abc", "IN"));
        // An empty line gives an empty list.
        assertEquals(Arrays.asList(), splitter.splitLineByScript("", "IN"));
    }

    @Test
    public void playReadsTheSelectionOrFromTheCursor() throws Exception {
        // In "one. two.\nthree", characters 5 to 9 are "two.", and index 10 is the first letter of
        // "three".
        SolvanActivity activity = open(new Intent(), "one. two.\nthree");
        activity.getTextView().setSelection(5, 9);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals(1, activity.getLines().size());
        assertEquals("two.", activity.getLines().get(0).getLine());
        run(activity, 3);
        // Stop is pressed between runs, so the next Play starts a new reading.
        activity.onOptionsItemSelected(menu(activity).findItem(com.talvatix.sellinam.R.id.solvan_stop));

        activity.getTextView().setSelection(10);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals(1, activity.getLines().size());
        assertEquals("three", activity.getLines().get(0).getLine());
        run(activity, 3);
        activity.onOptionsItemSelected(menu(activity).findItem(com.talvatix.sellinam.R.id.solvan_stop));

        // With the cursor at 0, reading covers all three segments.
        activity.getTextView().setSelection(0);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals(3, activity.getLines().size());
    }

    @Test
    public void aRepeatedSentenceIsHighlightedWhereItStands() throws Exception {
        // Three equal Tamil sentences follow one another, so matching the text alone would find
        // the first of them.
        String text = "வணக்கம் friends.\nசரி. சரி. சரி. See you.";
        SolvanActivity activity = open(new Intent(), text);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        for (int i = 0; i < 60 && activity.getCurrentItem() < 4; i++) {
            run(activity, 1);
        }
        // Item 4 is the third of the three repeated sentences.
        assertEquals(4, activity.getCurrentItem());
        Spanned shown = (Spanned) activity.getTextView().getText();
        BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // Only one highlight span remains, and it covers the three characters of the last copy of
        // the word, without its full stop.
        assertEquals(1, spans.length);
        assertEquals(text.lastIndexOf("சரி"), shown.getSpanStart(spans[0]));
        assertEquals(text.lastIndexOf("சரி") + 3, shown.getSpanEnd(spans[0]));
    }

    @Test
    public void playOnLineBreaksOnlyReadsNothing() throws Exception {
        // Text of line breaks only gives nothing to read; the activity stays open and the toggle
        // returns to Play.
        SolvanActivity activity = open(new Intent(), "\n\n\n");
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        run(activity, 3);
        assertFalse(activity.isFinishing());
        assertEquals("Play", menu(activity).getItem(1).getTitle());

        activity.getTextView().setText("Hello. ");
        // In "Hello. ", index 5 lies between "Hello" and the full stop; reading from there gives
        // "Hello" as the first segment.
        activity.getTextView().setSelection(5);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals("Hello", activity.getLines().get(0).getLine());
    }

    @Test
    public void segmentsWithNoVoiceStillEndTheReading() throws Exception {
        // "123" holds only digits, and its reading must still end with the toggle back on Play.
        SolvanActivity activity = open(new Intent(), "123");
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        run(activity, 10);
        assertEquals("Play", menu(activity).getItem(1).getTitle());

        activity.getTextView().setText("friends.");
        activity.getTextView().setSelection(0);
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        ShadowTextToSpeech tts = shadowOf(activity.getAndroidTextToSpeech());
        // This waits up to 40 times 25 ms for the English segment to reach synthesizeToFile.
        for (int i = 0; i < 40 && tts.getLastSynthesizeToFileText() == null; i++) {
            Thread.sleep(25);
        }
        // An error reported for utterance 0 must end the reading just as onDone would.
        tts.getUtteranceProgressListener().onError("0");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Play", menu(activity).getItem(1).getTitle());
    }

    @Test
    public void speedsPauseResumeAndStop() throws Exception {
        SolvanActivity activity = open(new Intent(), "முதல் வரி. இரண்டாம் வரி.");
        Menu menu = menu(activity);
        // The fast speed is 1.2 and the title is empty; slow is 0.8, and normal is 0.95 with the
        // title "Solvan" back.
        activity.onOptionsItemSelected(menu.findItem(com.talvatix.sellinam.R.id.solvan_fast));
        assertEquals(1.2f, activity.getReadingSpeed(), 0.001);
        assertEquals("", activity.getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(com.talvatix.sellinam.R.id.solvan_slow));
        assertEquals(0.8f, activity.getReadingSpeed(), 0.001);
        activity.onOptionsItemSelected(menu.findItem(com.talvatix.sellinam.R.id.solvan_normal));
        assertEquals(0.95f, activity.getReadingSpeed(), 0.001);
        assertEquals("Solvan", activity.getTitle().toString());

        activity.onOptionsItemSelected(menu.getItem(1));
        run(activity, 8);
        // Seeking straight on the player sets the point where the pause happens to 800 ms.
        activity.getMPlayer().seekTo(800);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("Resume", menu.getItem(1).getTitle());
        activity.onOptionsItemSelected(menu.getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        int position = activity.getMPlayer().getCurrentPosition();
        // After resuming, the position must lie between 300 and 400 ms, so resume steps back by
        // more than 400 and at most 500 ms from 800.
        assertTrue("rewound from 800 to " + position, position >= 300 && position < 400);
        assertEquals("Pause", menu.getItem(1).getTitle());

        // The loop waits until the second sentence is the current one, so its start lies past the
        // beginning of the text.
        for (int i = 0; i < 40 && activity.getCurrentItem() < 1; i++) {
            run(activity, 1);
        }
        int sentence = activity.getLines().get(activity.getCurrentItem()).getRange().getPos();
        assertTrue(sentence > 0);
        activity.onOptionsItemSelected(menu.findItem(com.talvatix.sellinam.R.id.solvan_stop));
        // Stopping moves the cursor to the start of the current sentence.
        assertEquals(sentence, activity.getTextView().getSelectionStart());
        assertEquals("Play", menu.getItem(1).getTitle());
    }
}
