package com.misarix.zaozhuang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miletra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): starts the backend stand-in, then the launcher
 * HomePageActivity on a freshly installed phone, follows the screens it opens (tapping on through
 * the guide as a user would), prints each screen's class and visible text, and saves the last
 * screen as target/start-last-screen.png. Not a test (no assertions); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static final int HOPS = 5;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(HomePageActivity.class, launch).setup().get();
            for (int hop = 1; ; hop++) {
                Intent next = run(screen, 4000);
                System.out.println("== " + screen.getClass().getName());
                print(screen);
                if (next == null && screen instanceof GuidePageActivity) {
                    // a user pages through the guide and taps the button on its last page
                    ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_pager);
                    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page, false);
                        shadowOf(Looper.getMainLooper()).idle();
                        System.out.println("   [swipe]");
                        print(screen);
                    }
                    System.out.println("   [tap] " + ((TextView) screen.findViewById(R.id.guide_start)).getText());
                    screen.findViewById(R.id.guide_start).performClick();
                    next = run(screen, 2000);
                }
                if (next == null || hop == HOPS) {
                    break;
                }
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            run(screen, 3000);
            save(screen, new File("target/start-last-screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the phone run for up to the given real time, the app's clock advancing with it, and
     * answers the next screen the activity starts (null when it starts none).
     */
    private static Intent run(Activity a, long millis) throws InterruptedException {
        long last = System.nanoTime();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    }

    private static void print(Activity a) {
        StringBuilder out = new StringBuilder();
        texts(a.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View v, StringBuilder out) {
        // shown and on the screen (a pager keeps its next page laid out beside it)
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.toString().trim().length() > 0) {
                out.append("   ").append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static void save(Activity a, File png) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getPath() + " (" + b.getWidth() + "x" + b.getHeight() + ", "
                + a.getClass().getSimpleName() + ")");
    }
}
