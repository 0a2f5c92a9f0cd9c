package com.cylavik.tech.permission.runtime.ui.list.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.cylavik.tech.permission.runtime.Permission;

/**
 * A permission group row from the server; status and groupModel are filled in on the device.
 */
public class PermissionGroupItem {
    public String code;
    public String title;
    public String subTitle;
    @JSONField(serialize = false, deserialize = false)
    public boolean status;
    @JSONField(serialize = false, deserialize = false)
    public Permission.PermissionGroup groupModel;

    @Override
    public String toString() {
        return "PermissionGroupItem{code=" + code + ", title=" + title + ", status=" + status + "}";
    }
}
