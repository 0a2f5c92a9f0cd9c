/*
 * Holds the text of a permission detail page: its titles plus purpose and description sections.
 */
package com.cylavik.tech.permission.runtime.ui.remote;

public class PermissionDetailModel {
    public String pageTitle;
    public String title;
    public String purposeTitle;
    public String purposeContent;
    public String descriptionTitle;
    public String descriptionContent;
}
