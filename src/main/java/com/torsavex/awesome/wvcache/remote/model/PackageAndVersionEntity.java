/*
 * A lightweight snapshot of packages that keeps only the name, version, status and preload status
 * of each, plus a polling interval in seconds that defaults to 1800 (30 minutes). The packages
 * list is final and starts empty, so callers fill it in place rather than replacing it.
 * copyFromPackage turns a full Package into one entry of that list.
 */
package com.torsavex.awesome.wvcache.remote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 只需要包名、版本号、状态码即可
 */
public class PackageAndVersionEntity implements Serializable {

    // 循环的时间间隔（秒）
    public long loopIntervalSecs = 1800;

    /**
     * 包信息结构
     */
    public final List<PackageAndVersion> packages = new ArrayList<>();

    @Override
    public String toString() {
        return "PackageAndVersionEntity{" +
                "packages=" + packages +
                ", loopIntervalSecs=" + loopIntervalSecs +
                '}';
    }

    /**
     * 包和版本结构
     */
    public static class PackageAndVersion implements Serializable {
        public String packageName;

        public String version;

        public int status;

        // 预加载状态
        public int preloadStatus = 1;

        /**
         * Leaves preloadStatus at its field default of 1 and status at 0.
         */
        public PackageAndVersion() {
        }

        public PackageAndVersion(String packageName, String version, int status, int preloadState) {
            this.packageName = packageName;
            this.version = version;
            this.status = status;
            this.preloadStatus = preloadState;
        }

        /**
         * A null source gives an entry with null name and version, status 0 and preloadStatus 1.
         * Otherwise the name, version, status and preload_status fields are carried over.
         */
        public static PackageAndVersion copyFromPackage(com.torsavex.awesome.wvcache.remote.model.Package p) {
            if (p == null) {
                return new PackageAndVersion();
            }

            return new PackageAndVersion(p.name, p.version, p.status, p.preload_status);
        }

        @Override
        public String toString() {
            return "PackageAndVersion{" +
                    "packageName='" + packageName + '\'' +
                    ", version='" + version + '\'' +
                    ", status=" + status +
                    ", preloadStatus=" + preloadStatus +
                    '}';
        }
    }

}
