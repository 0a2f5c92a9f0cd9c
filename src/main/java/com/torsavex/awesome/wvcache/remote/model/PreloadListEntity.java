package com.torsavex.awesome.wvcache.remote.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The apis a page may have preloaded, from the "preload" part of a package's map.json.
 */
public class PreloadListEntity implements Serializable {

    public String h5Url;

    public final List<PreloadEntity> list = new ArrayList<>();

    public static class PreloadEntity implements Serializable {
        public String h5Url;
        public String api;
        public String method;
        public List<String> checkList;
        public Map<String, Object> header;
    }
}
