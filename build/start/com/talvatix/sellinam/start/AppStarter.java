/*
 * Settles and inspects the app from one test entry point. start() starts BackendServer, turns the
 * property into an Intent with parse(), builds the activity, waits in runUntilIdle(), then walks
 * the decor view with collectTexts() before drawing it. runUntilIdle() is public and static, and
 * other tests call it to settle the app after they start an activity.
 */
package com.talvatix.sellinam.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talvatix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here, as `am start` would: the launcher screen, or the
 * activity and extras given in the "am" property (-n, -a, -t, -d, --es, --ei, --el, --ez). Runs it
 * until idle, with the services it starts, prints the texts on screen and the page text loaded
 * into each WebView, and saves a screenshot to the "screenshot" property's path
 * (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    @Test
    public void start() throws Exception {
        // Started first, so it is already running before any of the app's code runs.
        BackendServer.start();
        Intent intent = parse(System.getProperty("am", "").trim());
        // getComponent() is non-null unless -n gave a string with no '/', for which
        // unflattenFromString returns null; an unknown class name throws ClassNotFoundException.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        runUntilIdle();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
        for (String text : texts) {
            System.out.println(text);
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; NATIVE graphics mode makes draw() paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + path);
    }

    /** Runs the main looper and the services that the app starts until nothing more happens. */
    public static void runUntilIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Always runs all 20 rounds. A round that finds a started service runs it and goes
        // straight on, and a round that finds none sleeps 150 ms so other threads can post work,
        // giving at most 3 s of sleep.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> serviceClass =
                        (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                // handleIntent calls onHandleIntent on this thread, so whatever the service starts
                // or posts is picked up by the later rounds.
                Robolectric.buildIntentService(serviceClass, service).create().handleIntent().destroy();
                continue;
            }
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent parse(String am) {
        Application app = RuntimeEnvironment.getApplication();
        // With no arguments, this ACTION_MAIN intent for the settings activity in the app's own
        // package is the one that starts.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(app.getPackageName(),
                "com.android.inputmethod.latin.settings.SettingsActivity"));
        // Values cannot contain spaces. An empty string gives no tokens rather than one empty
        // token, which would reach the default case.
        String[] args = am.isEmpty() ? new String[0] : am.split("\\s+");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-n":
                    // Each option takes the next token via ++i, so an option left at the end
                    // throws ArrayIndexOutOfBoundsException. For example, "--ei count 3" puts the
                    // int extra count = 3.
                    intent.setComponent(ComponentName.unflattenFromString(args[++i]));
                    break;
                case "-a":
                    intent.setAction(args[++i]);
                    break;
                case "-t":
                    intent.setType(args[++i]);
                    break;
                case "-d":
                    intent.setData(Uri.parse(args[++i]));
                    break;
                case "--es":
                    intent.putExtra(args[++i], args[++i]);
                    break;
                case "--ei":
                    intent.putExtra(args[++i], Integer.parseInt(args[++i]));
                    break;
                case "--el":
                    intent.putExtra(args[++i], Long.parseLong(args[++i]));
                    break;
                case "--ez":
                    // parseBoolean yields true only for "true" in any letter case; any other value
                    // becomes false.
                    intent.putExtra(args[++i], Boolean.parseBoolean(args[++i]));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown am start argument: " + args[i]);
            }
        }
        return intent;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof WebView) {
            // Only the page last passed to loadDataWithBaseURL is seen, not one loaded by URL.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (page != null) {
                // Script and style blocks with their contents, other tags and each &nbsp; become a
                // newline, then whitespace around newlines collapses. For example,
                // <p>Hi&nbsp;there</p> gives "\nHi\nthere\n", which is trimmed to Hi, newline,
                // there.
                texts.add(page.data.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>|&nbsp;", "\n").replaceAll("\\s*\n\\s*", "\n").trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
