/*
 * Describes one downloadable resource package: its version, full-package and patch URLs with their
 * hashes, a status code, a load type and a preload status. deepCopy builds a new instance field by
 * field and can override the status. checkPackageValid and checkPatchValid report whether a full
 * or patch download has both a URL and a hash. equals and hashCode compare the same nine fields
 * and leave out preload_status, so two packages that differ only in preload status are equal.
 * toString prints every field, including preload_status.
 */
package com.torsavex.awesome.wvcache.remote.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 资源模型
 *
 */
public class Package implements Serializable {

    /**
     * 默认版本 0
     */
    public static final String PLACEHOLDER_VERSION = "0";

    /**
     * 启用
     */
    public static final int STATUS_ENABLE = 1;
    /**
     * 禁用
     */
    public static final int STATUS_DISABLE = 2;
    /**
     * 强制删除
     */
    public static final int STATUS_FORCE_DELETE = -100001;
    /**
     * 本地处理失败
     */
    public static final int STATUS_LOCAL_FILE_FAIL = -100002;


    //资源包的唯一标识
    public String name;

    //资源包的版本
    public String version;

    //资源包的全量版本下载地址
    public String url;

    //资源包的全量版本哈希
    public String url_hash;

    //资源包的补丁包下载地址
    public String patch_url;

    //资源包的补丁包哈希
    public String patch_url_hash;

    //是否强制
    public boolean force;

    // 包加载类型
    public int load_type;

    //状态：1 启用，2 禁用
    public int status;

    // 预加载状态
    public int preload_status;


    public Package() {

    }

    public Package(String name, String version, int status) {
        this.name = name;
        this.version = version;
        this.status = status;
    }

    /**
     * 深度拷贝，全量字段，包含status
     *
     * @param p 源对象，可为 null
     * @return 新的拷贝
     */
    public static Package deepCopy(Package p) {
        // A null source gets status 0, which matches no STATUS constant, so getStatusContent
        // reports it as unknown.
        return deepCopy(p, p == null ? 0 : p.status);
    }


    /**
     * Every field except status is copied from the source, and status comes from the argument. A
     * null source gives an empty package that carries only that status. String fields share
     * references with the source, which is harmless because strings are immutable.
     */
    public static Package deepCopy(Package p, int status) {
        Package target = new Package();
        target.status = status;

        if (p == null) {
            return target;
        }

        target.name = p.name;
        target.version = p.version;
        target.url = p.url;
        target.url_hash = p.url_hash;

        target.patch_url = p.patch_url;
        target.patch_url_hash = p.patch_url_hash;

        target.force = p.force;
        target.load_type = p.load_type;
        target.preload_status = p.preload_status;

        return target;
    }


    public static String getStatusContent(int i) {
        switch (i) {
            // Cases 1 and 2 are the literal values of STATUS_ENABLE and STATUS_DISABLE.
            case 1:
                return "启用";
            case 2:
                return "禁用";
            case STATUS_FORCE_DELETE:
                return "强制删除";
            case STATUS_LOCAL_FILE_FAIL:
                return "本地处理失败";

            default:
                return "未知";
        }
    }

    /**
     * True only when both the full-package URL and its hash are non-null and non-empty.
     * checkPatchValid applies the same rule to the patch pair.
     */
    public boolean checkPackageValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(url_hash);
    }

    public boolean checkPatchValid() {
        return !TextUtils.isEmpty(patch_url) && !TextUtils.isEmpty(patch_url_hash);
    }

    public boolean isStatusEnable() {
        return Package.STATUS_ENABLE == status;
    }

    public boolean isStatusDisable() {
        return Package.STATUS_DISABLE == status;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Package packageInfo = (Package) o;
        // preload_status is left out here as it is in hashCode, so the equals/hashCode contract
        // holds. For example, two copies that differ only in preload_status compare equal.
        return force == packageInfo.force && status == packageInfo.status
                && load_type == packageInfo.load_type
                && TextUtils.equals(name, packageInfo.name)
                && TextUtils.equals(version, packageInfo.version)
                && TextUtils.equals(url, packageInfo.url)
                && TextUtils.equals(url_hash, packageInfo.url_hash)
                && TextUtils.equals(patch_url, packageInfo.patch_url)
                && TextUtils.equals(patch_url_hash, packageInfo.patch_url_hash);
    }

    @Override
    public int hashCode() {
        // The same nine fields as equals, boxed into one array, so equal objects get equal hashes.
        return Arrays.hashCode(new Object[]{name, version, url, url_hash,
                patch_url, patch_url_hash, force, load_type, status});
    }

    @Override
    public String toString() {
        return "Package{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", url_hash='" + url_hash + '\'' +
                ", patch_url='" + patch_url + '\'' +
                ", patch_url_hash='" + patch_url_hash + '\'' +
                ", force=" + force +
                ", load_type=" + load_type +
                ", status=" + status +
                ", preload_status=" + preload_status +
                '}';
    }
}
