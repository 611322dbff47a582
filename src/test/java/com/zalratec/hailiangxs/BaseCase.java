/*
 * Base class for Robolectric tests that run against the local stub NovelServer. The server starts
 * once per test class and is reset before each test, together with static state that outlives each
 * test's new application. The class also provides helpers: one waits for background answers by
 * pumping the main looper, one follows activity starts, and one collects the text on screen.
 */
package com.zalratec.hailiangxs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zalratec.hailiangxs.page.read.ReadActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.NovelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Runs each test in Robolectric against the stub server, which starts empty for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseCase {
    /**
     * Static, so all tests in a class share it; subclasses may replace it after a restart.
     */
    protected static NovelServer server;

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, on the fixed port the app is configured to call.
        server = NovelServer.start(NovelServer.PORT);
    }

    /** The server, and what outlives each test's fresh app: EventBus, utilcode's SPUtils and app-status tracker, the reader's launch guard. */
    @Before
    public void resetServer() {
        // Clears what earlier tests stored on the server, so each test starts from nothing.
        server.reset();
        // Setting it to null makes the next EventBus.getDefault create a new bus with no
        // subscribers left over from earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP")).clear();
        // Reset to 0 so the reader's launch guard treats the first opening in this test as new.
        ReflectionHelpers.setStaticField(ReadActivity.class, "lastLaunchTime", 0L);
        // The class is loaded by name, so the test can reach utilcode's app-status singleton.
        Object tracker = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(BaseCase.class.getClassLoader(),
                "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE");
        // Reset to the state of an app with no activity started yet, so foreground and background
        // changes are counted from zero.
        ReflectionHelpers.setField(tracker, "mForegroundCount", 0);
        ReflectionHelpers.setField(tracker, "mIsBackground", false);
        ((List<?>) ReflectionHelpers.getField(tracker, "mStatusListeners")).clear();
        // Grants every manifest permission, so PermissionHelper finds none missing and shows no
        // request.
        Shadows.shadowOf(XsApp.getInstance()).grantPermissions(PermissionUtils.getPermissions().toArray(new String[0]));
    }

    /** Runs the main looper until the condition holds: answers arrive on io threads. */
    public static void await(BooleanSupplier condition) {
        // Tries up to 500 times with 10 ms sleeps, about 5 seconds in total, running posted
        // main-thread work each time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs anything posted on the main thread after the condition became true.
        ShadowLooper.idleMainLooper();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Starts the activity that `from` asked for, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the queue, so a second call returns the next start.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names, so an intent for the wrong screen fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the activity receives the same intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts shown under the view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is invisible or gone contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each non-empty text is followed by a newline, parents before children, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
