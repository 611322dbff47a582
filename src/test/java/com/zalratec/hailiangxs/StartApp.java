/*
 * Starts the app the way a user does, against the stub server. It builds the splash activity,
 * waits until it finishes, and then starts the main activity it asked for. Once the shelf has
 * loaded or been requested, it prints the screen's texts and draws the screen into a PNG.
 */
package com.zalratec.hailiangxs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalratec.hailiangxs.page.main.MainActivity;
import com.zalratec.hailiangxs.page.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does (README): the stub server, then the launcher activity; prints the
 * texts on the main screen and writes it to target/start.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends BaseCase {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes itself when it hands over to the next screen.
        await(splash::isFinishing);
        MainActivity main = next(splash, MainActivity.class);
        // Either books have reached the shelf or the server has seen a shelf request; an empty
        // shelf still ends the wait.
        await(() -> !XsApp.getInstance().getShelfBooks().isEmpty() || server.received("shelf/list").size() > 0);
        View screen = main.getWindow().getDecorView();
        System.out.println("== Screen texts\n" + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode lets draw produce real pixels in the bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The server is static and shared by the class, so stopping it here also ends it for any
        // later test in this class.
        server.stop();
    }
}
