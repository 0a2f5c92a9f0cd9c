/*
 * Sets up the package test support, builds a zip for pkg holding one page, installs it as a
 * finished full download with its matching MD5, and then serves that page's URL once.
 */
package com.torsavex.awesome.wvcache;

import com.torsavex.awesome.wvcache.remote.model.Package;

import packageupdate.FullPackageHandler;

/**
 * Installs a package and serves its page once, for the debug screens' tests.
 */
public final class DebugTestAccess {

    public static void installAndHit(String pkg) throws Exception {
        WvTestSupport.setUp();
        String url = "https://h5.example/" + pkg + "/index.html";
        byte[] zip = WvTestSupport.zip(pkg, url, "page", true);
        Package p = WvTestSupport.pkg(pkg, "1", "https://h5.example/" + pkg + ".zip", WvTestSupport.md5(zip));
        new FullPackageHandler(p).onDownloadFinished(p, WvTestSupport.download(pkg + "-1.zip", zip));
        WvTestSupport.serve(url);
    }
}
