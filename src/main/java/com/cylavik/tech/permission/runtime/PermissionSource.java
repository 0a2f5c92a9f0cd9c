package com.cylavik.tech.permission.runtime;

/**
 * Entry point that returns a builder for the given permissions.
 */
public interface PermissionSource {

    /**
     * 权限列表
     *
     * @param permissions 权限
     * @return 权限请求
     */
    PermissionRequestBuilder withPermissions(PermissionModel... permissions);

}
