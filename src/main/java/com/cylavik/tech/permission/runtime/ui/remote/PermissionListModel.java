package com.cylavik.tech.permission.runtime.ui.remote;

import com.cylavik.tech.permission.runtime.ui.list.model.PermissionGroupItem;

import java.util.List;

/**
 * The list page from the server: segments of template 1 (a header) and 2 (permission rows).
 */
public class PermissionListModel {
    public String pageTitle;
    public List<Segment> segments;

    public static class Segment {
        public int template;
        public Object data;
    }

    public static class HeaderSegment {
        public Header header;
    }

    public static class Header {
        public String code;
        public String content;
    }

    public static class PermissionSegment {
        public List<PermissionGroupItem> list;
    }
}
