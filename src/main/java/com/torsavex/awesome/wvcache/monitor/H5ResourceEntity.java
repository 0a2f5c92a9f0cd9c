/*
 * Serializable record of one offline resource: the package it belongs to, its page URL, where it
 * lies on disk, and how often and when it was last hit.
 */
package com.torsavex.awesome.wvcache.monitor;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class H5ResourceEntity implements Serializable {

  public String pkgName;
  public String h5Url;
  public String localPath;

  public AtomicInteger hintCount = new AtomicInteger(0);
  public long lastHintTimestamp;

  public H5ResourceEntity(String pkgName, String h5Url, String localPath) {
    this.pkgName = pkgName;
    this.h5Url = h5Url;
    this.localPath = localPath;
  }

  /**
   * Joins package and URL with the platform separator; for package "shop" and URL "index.html" on
   * Android this gives "shop/index.html".
   */
  public String genKey() {
    return pkgName + File.separator + h5Url;
  }

  @Override
  public String toString() {
    return "H5ResourceEntity{" +
        "pkgName='" + pkgName + '\'' +
        ", h5Url='" + h5Url + '\'' +
        ", localPath='" + localPath + '\'' +
        ", hintCount=" + hintCount +
        ", lastHintTimestamp=" + lastHintTimestamp +
        '}';
  }

  public H5ResourceEntity() {
  }
}
