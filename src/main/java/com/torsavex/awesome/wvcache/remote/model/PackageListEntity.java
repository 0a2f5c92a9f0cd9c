package com.torsavex.awesome.wvcache.remote.model;

import java.io.Serializable;
import java.util.List;

/**
 * The package server's answer to a poll: the next interval and the packages to act on.
 */
public class PackageListEntity implements Serializable {

    // 轮询间隔（秒）
    public long pullInterval;

    public List<Package> packages;
}
