package com.cylavik.tech.permission.runtime;

import java.util.List;

import permission.callback.DeniedCallback;
import permission.callback.GrantedCallback;

/**
 * Call withPermissions first, then setCallbacks, which filters the list and starts the request.
 */
public interface PermissionRequestBuilder {

    /**
     * 设置操作的权限
     * @param permissions 权限
     * @return 构建对象 {@link PermissionRequestBuilder}
     */
    PermissionRequestBuilder withPermissions(PermissionModel... permissions);

    /**
     * 设置请求回调
     * @param grantedCallback 已被授予的权限数组
     * @param deniedCallback 未被授予的函数构成的数组
     */
    void setCallbacks(GrantedCallback<List<PermissionModel>> grantedCallback,
                      DeniedCallback<List<PermissionModel>> deniedCallback);

}
