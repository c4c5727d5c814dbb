/*
 * Sets up the fake device for Robolectric tests. Each public setup method first points the app's
 * singletons at the Application of the current test, then prepares one part of the device. Callers
 * must run serve, device and bindDownloadService before building the activities that depend on
 * them. The remaining methods idle the looper, collect on-screen texts and load a story.
 */
package it.galratia.nomapalermo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import it.ixdevex.muam.network.bean.Story;
import it.ixdevex.muam.network.downloader.DownloaderManager;
import it.ixdevex.muam.network.reply.NomaStoriesReply;
import it.ixdevex.muam.service.DownloadService;
import it.ixdevex.muam.utils.NetworkUtils;
import it.ixdevex.muam.utils.ResourceUtils;
import server.ContentServer;

/**
 * What the device gives the app and Robolectric does not: the content server, a granted location
 * permission and a bound DownloadService. Shared by the tests and the start run.
 */
public final class Host {

    private Host() {
    }

    /**
     * Serves stubs/content on the port and points the app at it, as the app's own refresh of
     * configuration.json does.
     */
    public static ContentServer serve(int port) throws IOException {
        newProcess();
        // The content root is a relative path, so the tests must run from the module folder.
        ContentServer server = new ContentServer(port, new File("stubs/content")).start();
        File configuration = new File(app().getFilesDir(), "muam/configuration.json");
        // The address uses the port the started server reports, and the file goes under muam/ in
        // the files directory of this test's Application.
        FileUtils.writeStringToFile(configuration, "{\"server_base_url\": \"http://127.0.0.1:" + server.getPort()
                + "\", \"opengl_renderer_low\": []}", StandardCharsets.UTF_8);
        return server;
    }

    /**
     * The location permission granted, media that plays (3 s each), and the disk's real free
     * space where the app stores its files.
     */
    public static void device() {
        newProcess();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        File files = app().getFilesDir();
        // Every data source reports a 3000 ms duration and 0 ms preparation delay, so players
        // prepare at once and complete after 3 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // For example, 10 GiB of usable space gives 2,621,440 blocks of 4096 bytes; the cap keeps
        // a huge disk from overflowing int. The same count is registered as total, free and
        // available, so the whole disk appears free.
        int blocks = (int) Math.min(Integer.MAX_VALUE, files.getUsableSpace() / 4096);
        ShadowStatFs.registerStats(files, blocks, blocks, blocks);
    }

    /**
     * Binding creates the service, as the system would, and hands its binder to the activity.
     */
    public static DownloadService bindDownloadService() {
        // create() runs the service's onCreate; onBind is then called with no intent to obtain its
        // binder.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // From this point on, bindService for this component in this Application connects with
        // that binder, so activities must be built after this call.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper until the condition holds, for the work of other threads (downloads)
     * that reports there.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline uses the wall clock. On timeout the method returns without failing, so
        // callers must check the condition themselves.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass runs the tasks other threads have posted to the main looper since the last
            // pass; the 20 ms sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end)
                return;
            Thread.sleep(20);
        }
    }

    /** The texts that the screen shows, in drawing order. */
    public static void visibleTexts(View view, List<String> texts) {
        // A view that is not VISIBLE skips its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // The walk is depth-first: a parent's text comes before its children's, and children are
        // visited by index.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * On a device the app's singletons live as long as its one Application; Robolectric makes a
     * new Application for each test in the same JVM, so the singletons that hold it are pointed
     * at the new one.
     */
    private static void newProcess() {
        // Fields are looked up by name on the object's own class; a renamed field fails as an
        // IllegalStateException that wraps NoSuchFieldException.
        try {
            set(DownloaderManager.INSTANCE, "muamApplication", app());
            set(NetworkUtils.INSTANCE, "connectivityManager", app().getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** A story of the shipped list, as the grid hands it on. */
    public static Story story(int index) {
        // Every call reads muam/stories.json through ResourceUtils with this test's Application,
        // and makeTranslation runs on the reply before the story at index is taken.
        NomaStoriesReply reply = ResourceUtils.getGSon(app(), "muam/stories.json", NomaStoriesReply.class);
        reply.makeTranslation();
        return reply.getStories().get(index);
    }

    public static Application app() {
        // The Application belongs to the running test and changes from test to test, so callers
        // must not hold on to it.
        return RuntimeEnvironment.getApplication();
    }
}
