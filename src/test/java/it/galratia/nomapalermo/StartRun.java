/*
 * A single test that prints what a user would see instead of asserting. It starts the content
 * server and fakes the device, then builds MainActivity from the package's launch intent and calls
 * showGL through its static channel. It builds whichever activity the launcher then started and
 * pumps the main looper for about 1.5 s. Finally it prints the visible texts and renders the decor
 * view to a PNG.
 */
package it.galratia.nomapalermo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;
import server.ContentServer;

/**
 * The start, run as a user runs it (README): the content server on 18080, the manifest's
 * launcher with App, then "showGL" called on the channel as the Flutter UI does. It prints the
 * texts of the screen that opens and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        ContentServer server = null;
        try {
            // The port is fixed at 18080. A BindException means something already listens there;
            // the run then continues against it, and server stays null so it is not stopped at the
            // end.
            server = new ContentServer(18080, new java.io.File("stubs/content")).start();
        } catch (BindException e) {
            System.out.println("Content server already running on 18080");
        }
        // The device and the service binder are set up before any activity is built, so the
        // launcher's bindService finds the service.
        Host.device();
        Host.bindDownloadService();
        // The intent is the one the package manager gives for launching the app; the activity
        // built with it is MainActivity.
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Started " + launcher.getComponentName().getClassName() + " in " + Host.app().getClass().getName());

        // channel is a static field filled when MainActivity is set up, so this call must come
        // after setup(). The callbacks only print; if no activity is started, next below is null
        // and the following line throws.
        MainActivity.channel.invokeMethod(MainActivity.KEY_NATIVE_SHOW_GL, null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("showGL: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("showGL failed: " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("showGL: not implemented");
            }
        });
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class is loaded by name from the started intent, so whatever screen showGL opens is
        // the one built. visible() attaches the decor view so it is laid out and has a size.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // The condition is never true, so this only pumps the main looper for about 1500 ms,
        // letting background work post its results.
        Host.idleUntil(() -> false, 1500);

        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(root, texts);
        System.out.println("Screen " + screen.getClass().getName() + " shows:");
        for (String text : texts)
            System.out.println("  " + text);
        // createBitmap throws for a zero width or height, so this relies on the root having been
        // laid out by visible().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        if (server != null)
            server.stop();
    }
}
