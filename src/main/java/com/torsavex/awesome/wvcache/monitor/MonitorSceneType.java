/*
 * Names each offline-cache event that gets reported and pairs it with a fixed integer, which
 * code() hands to the report.
 */
package com.torsavex.awesome.wvcache.monitor;

/**
 * The scenes the offline cache reports, each with its monitor code.
 */
public enum MonitorSceneType {
    /**
     * Related names share a block of hundreds. In this list every success code ends in 0, and
     * every failure code ends in a non-zero digit.
     */
    LOOP_API_SUCCESS(1000),
    LOOP_API_FAIL(1001),
    LOST_DISK_CACHE_FAIL(1101),
    PACKAGE_DOWNLOAD_SUCCESS(1200),
    PACKAGE_DOWNLOAD_FAIL(1201),
    PACKAGE_MD5_FAIL(1202),
    PACKAGE_UNZIP_FAIL(1203),
    MAP_JSON_FAIL(1204),
    PACKAGE_FINAL_SUCCESS(1210),
    PATCH_FAIL(1301),
    PATCH_MD5_FAIL(1302),
    PATCH_MD5_FAIL2(1303),
    PATCH_PATCH_UNZIP_FAIL(1304),
    FORCE_SUCCESS(1400),
    FORCE_FAIL(1401),
    DISABLE_SUCCESS(1410),
    DISABLE_FAIL(1411);

    private final int code;

    MonitorSceneType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
