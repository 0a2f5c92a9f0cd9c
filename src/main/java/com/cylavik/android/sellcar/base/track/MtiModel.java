/*
 * Fluent tracking record holding module, position, action and a string-valued extra map; each
 * setter returns this, so calls chain from newInstance.
 */
package com.cylavik.android.sellcar.base.track;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MtiModel implements Serializable {
    public String module;
    public String position;
    public String action;
    public Map<String,String> extra;

    public static MtiModel newInstance(){
        return new MtiModel();
    }

    public MtiModel setModule(String module){
        this.module = module;
        return this;
    }

    public MtiModel setPosition(String position){
        this.position = position;
        return this;
    }

    public MtiModel setAction(String action){
        this.action = action;
        return this;
    }

    /**
     * Stores the given map itself, so later putExtraParam calls write into the caller's map.
     */
    public MtiModel setExtra(Map<String,String> extra){
        this.extra = extra;
        return this;
    }

    /**
     * Values pass through String.valueOf, so null becomes "null"; null or empty keys are skipped,
     * and the map is created on first use.
     */
    public MtiModel putExtraParam(String k, Object v){
        if(extra==null){
            extra = new HashMap<>();
        }
        if(!TextUtils.isEmpty(k)){
            extra.put(k, String.valueOf(v));
        }
        return this;
    }

    /**
     * Copies a JSON object's entries into extra as strings. A non-object input adds nothing, and
     * an entry whose value has no string form, such as a nested object, stops the loop with the
     * earlier entries kept.
     */
    public MtiModel addExtraParams(JsonElement jsonObject){
        if(jsonObject==null){
            return this;
        }

        try {
            Set<Map.Entry<String,JsonElement>> entries = jsonObject.getAsJsonObject().entrySet();
            for (Map.Entry<String,JsonElement> entry : entries) {
                putExtraParam(entry.getKey(),entry.getValue().getAsString());
            }
        } catch (Exception e) {

        }
        return this;


    }

    @Override
    public String toString() {
        return "MtiModel{" +
                "module='" + module + '\'' +
                ", position='" + position + '\'' +
                ", action='" + action + '\'' +
                ", extra=" + extra +
                '}';
    }
}
