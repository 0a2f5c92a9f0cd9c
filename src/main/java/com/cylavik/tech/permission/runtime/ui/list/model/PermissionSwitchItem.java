package com.cylavik.tech.permission.runtime.ui.list.model;

/**
 * A switch row: selected is the setting's state.
 */
public class PermissionSwitchItem {
    public String code;
    public String title;
    public String subTitle;
    public boolean hasDetail;
    public boolean selected;

    @Override
    public String toString() {
        return "PermissionSwitchItem{code=" + code + ", selected=" + selected + "}";
    }
}
