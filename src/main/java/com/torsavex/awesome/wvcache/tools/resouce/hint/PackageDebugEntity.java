/*
 * Plain data for one row of the debug package list; public fields are set directly without checks.
 */
package com.torsavex.awesome.wvcache.tools.resouce.hint;

/**
 * One row of the debug package list.
 */
public class PackageDebugEntity {
    public String packageName;
    public String version;
    public int status;
    public String statusContent;
    public long downloadTimestamp;
    public String zipSize;
    public String dirSize;
    public int htmlFileCount;
    public int jsFileCount;
    public int otherFileCount;
}
