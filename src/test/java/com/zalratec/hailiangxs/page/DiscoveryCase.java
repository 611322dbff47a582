/*
 * Shared base for the discovery page tests. It records every EventBus event, can get a device
 * token, follows started activities and taps list rows. It also calls the JS bridge from a
 * dedicated looper thread, plays video pages until they finish, and runs steps while the stub
 * server is down. Registration happens in @Before after BaseCase has reset the bus, and is undone
 * in @After together with the bridge thread.
 */
package com.zalratec.hailiangxs.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalratec.hailiangxs.BaseCase;
import com.zalratec.hailiangxs.XsApp;
import com.zalratec.hailiangxs.api.BookApi;
import com.zalratec.hailiangxs.manager.UserManager;
import com.zalratec.hailiangxs.page.read.ReadActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stub.NovelServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tests' shared steps; every event posted lands in events. */
public abstract class DiscoveryCase extends BaseCase {
    /**
     * Filled on the main thread, so it shows events only after the looper has run, for example
     * inside await.
     */
    protected final List<Object> events = new ArrayList<>();
    private Handler bridge;

    /**
     * A parameter of type Object matches every event type, because EventBus also delivers events
     * to subscribers of their supertypes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
        ReflectionHelpers.setStaticField(ReadActivity.class, "lastLaunchTime", 0L); // a fresh app has opened no book
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        if (bridge != null) bridge.getLooper().quitSafely();
    }

    protected static void deviceUser() {
        // Only success is handled; if the token never arrives, await below fails.
        BookApi.getInstance().getUserToken(new HashMap<>()).subscribe(resp -> UserManager.UserStatus.INSTANCE.saveLogin(resp.result));
        // Waits until saveLogin has stored a non-empty token.
        await(() -> !UserManager.getToken().isEmpty());
    }

    protected static Activity host() {
        // A bare, resumed Activity for code under test that needs an activity context.
        return Robolectric.setupActivity(Activity.class);
    }

    protected static Intent started() {
        // Takes the intent off the application's queue, or gives null when nothing was started.
        return shadowOf(XsApp.getInstance()).getNextStartedActivity();
    }

    /** The next activity the app asks for, which must be of this class. */
    protected static Intent expectStarted(Class<?> type) {
        // peek leaves the intent on the queue, so started then takes the same one.
        await(() -> shadowOf(XsApp.getInstance()).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void tap(RecyclerView rv, int position) {
        // Measuring and laying out at 720 × 4000 pixels creates view holders for the first rows.
        // Without this, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Calls the page's JS bridge as its script does: on the WebView's JavaBridge thread, a looper thread. */
    protected <T> T js(Callable<T> call) throws Exception {
        // One thread per test; its looper runs the posted calls one after another.
        if (bridge == null) {
            HandlerThread thread = new HandlerThread("JavaBridge");
            thread.start();
            bridge = new Handler(thread.getLooper());
        }
        // FutureTask keeps the result or the exception, and get rethrows an exception wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        bridge.post(task);
        await(task::isDone);
        return task.get();
    }

    protected void js(Runnable call) throws Exception {
        // Wraps the call to return null, so it can use the Callable version.
        js(() -> {
            call.run();
            return null;
        });
    }

    /** Runs the video page the intent asks for until it closes. */
    @SuppressWarnings("unchecked")
    protected static void play(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so any video page can be run with
        // its own intent.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        await(c.get()::isFinishing);
        // Destroying the finished activity releases it before the test goes on.
        c.destroy();
    }

    /** Runs the action with the server down until the loading it shows is hidden again. */
    protected static void offlineLoad(Runnable action) {
        offline(() -> {
            action.run();
            // Waits until the most recently shown dialog is hidden, which means the failed load
            // has finished.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    protected static void offline(Runnable r) {
        // While the server is stopped, requests fail to connect.
        server.stop();
        try {
            r.run();
        } finally {
            // Restarted in finally, so later steps get a running server even if r throws; the
            // static field then points to the new instance.
            server = NovelServer.start(NovelServer.PORT);
        }
    }
}
