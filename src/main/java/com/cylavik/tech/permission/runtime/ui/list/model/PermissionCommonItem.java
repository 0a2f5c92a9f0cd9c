/*
 * Plain holder for a row's title and subtitle text.
 */
package com.cylavik.tech.permission.runtime.ui.list.model;

public class PermissionCommonItem {
    public String title;
    public String subTitle;
}
