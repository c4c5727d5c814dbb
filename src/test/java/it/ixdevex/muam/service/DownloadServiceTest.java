/*
 * Runs DownloadService under Robolectric against a local ContentServer and checks the state it
 * keeps per story in three cases: a download that unzips, an HTTP 404, and a body that is not an
 * archive. The three downloads run one after another in a single test, and each putDownload is
 * followed by Host.idleUntil, with a limit of 10000, before the assertions. Failures are observed
 * through listeners from addDownloadStatusListener. Their callbacks write into one-element arrays
 * because anonymous classes can only capture effectively final locals. A second service instance
 * finally reads the same states back.
 */
package it.ixdevex.muam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerCompleteFailed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import it.galratia.nomapalermo.Host;
import it.ixdevex.muam.network.NetUtils;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is made for each test and stopped in tearDown, which JUnit runs even when
        // an assertion fails.
        server = Host.serve(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadUnzipsIntoTheStoryFolderAndKeepsItsState() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        File zip = new File(Host.app().getFilesDir(), "muam/s1/s1/zip/s1_1_low.zip");
        int[] failure = {0};
        service.putDownload(NetUtils.getServerNomaUrl("s1/zip/s1_1_low.zip"), zip.getPath(), "s1", "Via della Memoria");
        // DOWNLOADING must already hold when putDownload returns, before any idling.
        assertEquals(DownloadService.DOWNLOADING, service.getState("s1"));
        Host.idleUntil(() -> service.getState("s1") != DownloadService.DOWNLOADING, 10000);

        assertEquals(DownloadService.DOWNLOADED, service.getState("s1"));
        assertTrue(new File(Host.app().getFilesDir(), "muam/s1/cube1_low.zip").exists());
        // The zip's grandparent is muam/s1/s1, so the whole downloaded tree must be gone, while
        // the unpacked content stays in muam/s1.
        assertFalse(zip.getParentFile().getParentFile().exists());

        service.putDownload(NetUtils.getServerNomaUrl("s2/zip/s2_1.zip"), new File(Host.app().getFilesDir(), "muam/s2/s2/zip/s2_1.zip").getPath(), "s2", "Piazza del Coraggio");
        service.addDownloadStatusListener("s2", new DownloadStatusListenerCompleteFailed() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                failure[0] = errorCode;
            }
        });
        // failure[0] starts at 0, so any nonzero error code ends the wait.
        Host.idleUntil(() -> failure[0] != 0, 10000);
        // 404 is what ContentServer answers for a missing file, and it is passed on as the error
        // code.
        assertEquals(404, failure[0]);
        assertEquals(DownloadService.FAILED, service.getState("s2"));

        // A file that is no archive leaves no content: the download fails.
        boolean[] failed = {false};
        service.putDownload(NetUtils.getServerNomaUrl("s1/s1.json"), new File(Host.app().getFilesDir(), "muam/s3/s3/zip/s3_1.zip").getPath(), "s3", "Senza archivio");
        service.addDownloadStatusListener("s3", new DownloadStatusListenerCompleteFailed() {
            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
            }

            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                failed[0] = true;
            }
        });
        Host.idleUntil(() -> failed[0], 10000);
        assertEquals(DownloadService.FAILED, service.getState("s3"));

        // The states outlive the service.
        DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
        assertEquals(DownloadService.DOWNLOADED, again.getState("s1"));
        assertEquals(DownloadService.FAILED, again.getState("s2"));
        // s4 was never requested, so NONE is what an unknown story reports.
        assertEquals(DownloadService.NONE, again.getState("s4"));
    }
}
