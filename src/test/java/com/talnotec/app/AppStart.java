/*
 * Drives the launcher flow one activity at a time. Each turn of the loop builds the activity named
 * by the last started intent. It then runs the looper in 100 ms steps until that activity starts
 * another one or its time runs out, and finally draws and lists what is on screen. The backend
 * address reaches the app through a system property that is set before the test runs.
 */
package com.talnotec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.talnotec.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -Pstart test): starts the stub backend, then runs the app under Robolectric as
 * Android would: the manifest's Application, its MAIN/LAUNCHER activity, the main looper for some seconds, and each
 * activity it starts in turn. For each activity shown it saves target/screens/N-Name.png and prints its class and
 * visible texts. It scripts no user action. (No "Test" in the name: the test run leaves it out.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Caps how many activities are followed, so a chain of screens that keep starting one another
     * still ends.
     */
    private static final int HOPS = 5;
    private static final Duration RUN_PER_ACTIVITY = Duration.ofSeconds(5);
    /**
     * Started once before the single test and stopped after it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 is passed, and the address actually in use is read back through baseUrl.
        server = StubServer.start(0);
        // Set before any activity starts, so code that reads talnotec.baseUrl sees the stub
        // address.
        System.setProperty("talnotec.baseUrl", server.baseUrl());
        System.out.println("Stub backend at " + server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        // Resolves to the manifest's launcher activity. If there is none, the intent is null and
        // the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stops after HOPS turns, when the last activity started nothing, or when it started an
        // intent without an explicit component, such as an implicit web intent.
        for (int hop = 1; hop <= HOPS && intent != null && intent.getComponent() != null; hop++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, as a real launch
            // would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so that the wait below ends only on an intent that this activity starts.
            intent = null;
            // With five seconds per activity the loop makes at most 50 steps of 100 ms; the first
            // started intent ends it early.
            for (long ms = 0; ms < RUN_PER_ACTIVITY.toMillis() && intent == null; ms += 100) {
                Thread.sleep(100); // background work (network) runs in real time
                // Robolectric's main looper is paused, so posted UI work runs only when it is
                // idled here. Each idle also moves the looper's clock forward 100 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // getNextStartedActivity removes the intent it returns, so each started intent is
                // handled once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Recorded after the wait, so the screen shows its state when the next activity was
            // started or when time ran out.
            show(hop, activity, screens);
        }
    }

    private static void show(int hop, Activity activity, File screens) throws Exception {
        View root = activity.getWindow().getDecorView();
        File png = new File(screens, hop + "-" + activity.getClass().getSimpleName() + ".png");
        // A decor view that has not been laid out has zero size, and createBitmap rejects that. In
        // that case no PNG is written, but the path is still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + " -> " + png.getPath());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is invisible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Non-empty text is used when present. An empty EditText contributes its hint in
            // brackets, and other empty TextViews add nothing.
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        // Walks depth-first in child order, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
