/*
 * Test helpers for the web-view package cache. setUp starts a local server once per JVM, installs
 * a package server on it, and points the app context and cache proxy at it. zip, md5, pkg and
 * download build the pieces of a package: an archive with a url-to-page map, its hex digest, a
 * Package record for it, and a copy of the bytes in the offline dir. serve then sends a synthetic
 * main-frame GET through PackageManager.shouldInterceptRequest and returns the page, and await
 * polls until a condition holds. download and serve go through the singletons that setUp
 * initialises.
 */
package com.torsavex.awesome.wvcache;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.utils.UrlUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.AppContext;
import localserver.LocalServer;
import localserver.PackageServer;

/**
 * Sets the cache up once against the local package server, and builds packages.
 */
final class WvTestSupport {

    /**
     * Shared by every caller in the JVM: null until the first setUp, then the same server is
     * returned and nothing is initialised again.
     */
    private static PackageServer server;

    /**
     * Synchronized so two callers cannot both see null and start two servers or initialise the
     * proxy twice.
     */
    static synchronized PackageServer setUp() {
        if (server == null) {
            AppContext.getInstance().init(RuntimeEnvironment.getApplication());
            LocalServer local = LocalServer.start();
            server = PackageServer.install(local);
            // The base URL gets a trailing slash appended before it is handed to the proxy.
            WVCacheProxyImpl.getInstance().init(RuntimeEnvironment.getApplication(), "app", "1.0", "v1", local.baseUrl() + "/", true);
            // Removes any messages with this code that are queued on PackageManager's handler, so
            // none of them runs later during the tests.
            PackageManager.getInstance().getHandler().removeMessages(1001002);
        }
        return server;
    }

    /** A package zip: "<pkg>/map.json" mapping url to "<pkg>/index.html", and that page. */
    static byte[] zip(String pkg, String url, String html, boolean withMap) throws Exception {
        // The archive holds "<pkg>/map.json" as {"data":{"<UrlUtil hash of
        // url>":"<pkg>/index.html"}}, then the page; with withMap false it holds only the page.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            if (withMap) {
                zos.putNextEntry(new ZipEntry(pkg + "/map.json"));
                zos.write(String.format("{\"data\":{\"%s\":\"%s/index.html\"}}", UrlUtil.getUrlHash(url), pkg).getBytes(StandardCharsets.UTF_8));
            }
            zos.putNextEntry(new ZipEntry(pkg + "/index.html"));
            zos.write(html.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff gives 0..255, so each byte prints as exactly two lowercase hex digits,
        // and the 16-byte digest gives 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static Package pkg(String name, String version, String url, String md5) {
        Package p = new Package(name, version, Package.STATUS_ENABLE);
        p.url = url;
        p.url_hash = md5;
        return p;
    }

    /** Writes data to a file in the offline dir, as a finished download would. */
    static String download(String name, byte[] data) throws Exception {
        File file = new File(WVCacheProxyImpl.getInstance().getOfflineDir(), name);
        // Creates parent directories so that names with subfolders can be written; the boolean
        // result is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file.getAbsolutePath();
    }

    /** The page a GET for url is answered with from the packages, or null for the network. */
    static String serve(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceResponse response = PackageManager.getInstance().shouldInterceptRequest(request, null);
        if (response == null) {
            return null;
        }
        try {
            // The body is decoded as UTF-8, the same charset zip used to write the page.
            return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Wrapped unchecked so serve can be called inside a BooleanSupplier passed to await.
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s, polled every 50 ms. A condition that is already true returns at
        // once, and the error is thrown only on a check made after the deadline.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
