/*
 * Wraps a single shared TextToSpeech engine that speaks one text at a time and then runs a
 * callback on the main thread. Call init first. The engine reports readiness later through its
 * status callback, and until then speak does nothing. Each speak call replaces the stored
 * callback, and stop clears it, so only the most recent request's callback can run.
 */
package com.zalratec.hailiangxs.utils;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zalratec.hailiangxs.XsApp;
import java.util.Locale;

/** The reader's voice: Android TextToSpeech. */
public class SpeakHelper {
    /**
     * Created eagerly and shared by all callers.
     */
    public static final SpeakHelper instance = new SpeakHelper();
    /**
     * Bound to the main looper, so the done callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    /**
     * Stays false until the engine's asynchronous status callback reports success.
     */
    private boolean ready;
    /**
     * Holds the callback of the last speak call; stop sets it to null.
     */
    private Runnable onDone;

    /** Starts the engine (once). */
    public void init() {
        // A second call keeps the existing engine, even if it failed to start.
        if (tts != null) {
            return;
        }
        // Uses the application context, so the engine does not hold on to any activity.
        tts = new TextToSpeech(XsApp.getInstance(), status -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) {
                // Chinese is set only once the engine is up.
                tts.setLanguage(Locale.CHINA);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // The field is read once into a local, so a stop that clears it in the meantime
                // cannot make a null be posted.
                final Runnable done = onDone;
                if (done != null) {
                    // Progress callbacks come on an engine thread, so the work is posted to the
                    // main thread.
                    handler.post(done);
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    /** Whether init() was called. */
    public boolean isInitialized() {
        return tts != null;
    }

    /** Whether the engine is up and can speak. */
    public boolean isEngineReady() {
        return ready;
    }

    /** Speaks text, then runs done on the main thread. */
    public void speak(String text, Runnable done) {
        // If the engine is not ready, the text is dropped and done never runs.
        if (!ready) {
            return;
        }
        onDone = done;
        // QUEUE_FLUSH cuts off anything still being spoken. The utterance id is what makes the
        // engine report onDone for this text.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "page");
    }

    public void stop() {
        // Cleared before stopping, so the interrupted text's callback does not run.
        onDone = null;
        if (tts != null) {
            tts.stop();
        }
    }
}
