/*
 * Covers the offline web package cache. Full packages and bsdiff patches are installed from
 * finished downloads or polled from a package server, served for matching page URLs, and removed
 * when disabled. A bad hash, a broken zip, a zip missing its map, a failed patch and an entry
 * escaping the package directory must each leave the installed version unchanged and log their own
 * code. Each test begins with WvTestSupport.setUp; the first test uses the server it returns as
 * the one ApiLoopRunnable polls. The last test checks that creating the manager's handler on a
 * worker thread returns.
 */
package com.torsavex.awesome.wvcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.retry.ResultState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;
import localserver.PackageServer;
import packageupdate.FullPackageHandler;
import packageupdate.PatchPackageHandler;
import store.PackageStore;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateTest {

    private static final String PAGE = "https://h5.example/%s/index.html";

    /**
     * Failures are checked through logcat: some line must contain "code:" followed by the number,
     * for example code:1203.
     */
    private static boolean logged(int code) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("code:" + code));
    }

    /** Installs version 1 of pkg from a zip the test made, as a finished download. */
    private static byte[] installV1(String pkg) throws Exception {
        // The final true builds the zip with its map file, which the keep test leaves out to
        // trigger a rejection.
        byte[] zip = WvTestSupport.zip(pkg, String.format(PAGE, pkg), "v1", true);
        Package p = WvTestSupport.pkg(pkg, "1", "https://h5.example/" + pkg + ".zip", WvTestSupport.md5(zip));
        new FullPackageHandler(p).onDownloadFinished(p, WvTestSupport.download(pkg + "-1.zip", zip));
        assertEquals("1", PackageManager.getOnlineVersion(pkg));
        return zip;
    }

    @Test
    public void pollDownloadsFullPackageThenPatchThenDeletes() throws Exception {
        PackageServer server = WvTestSupport.setUp();
        String url = String.format(PAGE, "poll");
        byte[] v1 = WvTestSupport.zip("poll", url, "v1", true);
        server.setPackages(WvTestSupport.pkg("poll", "1", server.putFile("poll-1.zip", v1), WvTestSupport.md5(v1)));
        // run makes one poll; download and install finish asynchronously, so the test waits until
        // the page is served as v1.
        new ApiLoopRunnable().run();
        WvTestSupport.await(() -> "v1".equals(WvTestSupport.serve(url)));
        assertEquals("1", PackageManager.getOnlineVersion("poll"));

        byte[] v2 = WvTestSupport.zip("poll", url, "v2", true);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // The patch is the bsdiff from v1 to v2, so applying it to the installed v1 must rebuild
        // the v2 bytes whose MD5 the package carries.
        Diff.diff(v1, v2, patch);
        Package p2 = WvTestSupport.pkg("poll", "2", server.putFile("poll-2.zip", v2), WvTestSupport.md5(v2));
        p2.patch_url = server.putFile("poll-2.patch", patch.toByteArray());
        p2.patch_url_hash = WvTestSupport.md5(patch.toByteArray());
        server.setPackages(p2);
        new ApiLoopRunnable().run();
        WvTestSupport.await(() -> "v2".equals(WvTestSupport.serve(url)));
        assertEquals("2", PackageManager.getOnlineVersion("poll"));

        // A disabled status makes the next poll remove the package: the online version becomes
        // empty, its directory is deleted and the page is no longer served.
        server.setPackages(new Package("poll", "2", Package.STATUS_DISABLE));
        new ApiLoopRunnable().run();
        File dir = new File(WVCacheProxyImpl.getInstance().getCacheDir(), "poll");
        WvTestSupport.await(() -> "".equals(PackageManager.getOnlineVersion("poll")));
        assertFalse(dir.exists());
        assertNull(WvTestSupport.serve(url));
    }

    @Test
    public void requestForPackagedUrlIsAnsweredFromPackageOthersGoToNetwork() throws Exception {
        WvTestSupport.setUp();
        installV1("serve");
        // A query string on the packaged page still matches, while another path or forceonline=1
        // yields null, leaving the request to the network.
        assertEquals("v1", WvTestSupport.serve(String.format(PAGE, "serve") + "?from=tab"));
        assertNull(WvTestSupport.serve("https://h5.example/serve/other.html"));
        assertNull(WvTestSupport.serve(String.format(PAGE, "serve") + "?forceonline=1"));
    }

    @Test
    public void badMd5BrokenZipOrMissingMapJsonKeepOldPackage() throws Exception {
        WvTestSupport.setUp();
        installV1("keep");
        String url = String.format(PAGE, "keep");
        byte[] noMap = WvTestSupport.zip("keep", url, "v2", false);
        byte[] broken = "not a zip".getBytes(StandardCharsets.UTF_8);
        byte[] good = WvTestSupport.zip("keep", url, "v2", true);
        // Each case is {bytes, hash, log code}: good bytes with a hash that cannot match, non-zip
        // bytes with their true hash, and a zip without the map with its true hash.
        Object[][] cases = {{good, "0000", 1202}, {broken, WvTestSupport.md5(broken), 1203}, {noMap, WvTestSupport.md5(noMap), 1204}};
        for (Object[] c : cases) {
            Package p2 = WvTestSupport.pkg("keep", "2", "https://h5.example/keep.zip", (String) c[1]);
            new FullPackageHandler(p2).onDownloadFinished(p2, WvTestSupport.download("keep-2.zip", (byte[]) c[0]));
            assertTrue(logged((Integer) c[2]));
            assertEquals("1", PackageManager.getOnlineVersion("keep"));
            assertEquals("v1", WvTestSupport.serve(url));
            // After every rejection version 1 stays online, still serves v1, and the stored state
            // is DEFAULT.
            assertEquals(ResultState.DEFAULT, PackageStore.getInstance().getState("keep"));
        }
    }

    @Test
    public void failedPatchKeepsOldPackage() throws Exception {
        WvTestSupport.setUp();
        installV1("badpatch");
        byte[] patch = "not a bsdiff patch".getBytes(StandardCharsets.UTF_8);
        // Only the patch download is handed over, with its matching hash, so the failure must come
        // from applying bytes that are not a bsdiff patch.
        Package p2 = WvTestSupport.pkg("badpatch", "2", "https://h5.example/badpatch.zip", "x");
        p2.patch_url = "https://h5.example/badpatch.patch";
        p2.patch_url_hash = WvTestSupport.md5(patch);
        new PatchPackageHandler(p2).onDownloadFinished(p2, WvTestSupport.download("badpatch-2.patch", patch));
        assertTrue(logged(1301));
        assertEquals("1", PackageManager.getOnlineVersion("badpatch"));
        assertEquals("v1", WvTestSupport.serve(String.format(PAGE, "badpatch")));
    }

    @Test
    public void zipEntryOutsidePackageIsRejected() throws Exception {
        WvTestSupport.setUp();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            // The name climbs two levels above its folder, out of the package directory;
            // extraction must refuse it and log 1203.
            zos.putNextEntry(new ZipEntry("slip/../../escaped.txt"));
            zos.write(1);
        }
        byte[] zip = bos.toByteArray();
        Package p = WvTestSupport.pkg("slip", "1", "https://h5.example/slip.zip", WvTestSupport.md5(zip));
        new FullPackageHandler(p).onDownloadFinished(p, WvTestSupport.download("slip-1.zip", zip));
        assertTrue(logged(1203));
        // Nothing may be written next to the offline directory, and with no install the version
        // stays empty.
        assertFalse(new File(WVCacheProxyImpl.getInstance().getOfflineDir().getParentFile(), "escaped.txt").exists());
        assertEquals("", PackageManager.getOnlineVersion("slip"));
    }

    @Test
    public void handlerMadeOnWorkerThreadDoesNotBlockIt() throws Exception {
        // The constructor is made accessible and called directly to create a fresh manager for
        // this test.
        java.lang.reflect.Constructor<PackageManager> c = PackageManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        PackageManager manager = c.newInstance();
        // getHandler runs on a plain thread with no looper; if it blocked there, the 5 s join
        // would time out and the thread would still be alive.
        Thread worker = new Thread(manager::getHandler);
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
