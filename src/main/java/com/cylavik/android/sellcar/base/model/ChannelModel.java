/*
 * Holds channel and device identifiers mapped to JSON keys through fastjson annotations, with
 * plain getters and setters. Unset strings default to "-", except guid, which defaults to empty,
 * and isNewUser defaults to 0.
 */
package com.cylavik.android.sellcar.base.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ChannelModel implements Serializable {

    /**
     * The fields are package-private, so code outside this package reaches them only through the
     * getters and setters.
     */
    @JSONField(name = "caS")
    String caS = "-";
    @JSONField(name = "caN")
    String caN = "-";
    @JSONField(name = "source")
    String source = "-";
    @JSONField(name = "oaId")
    String oaId = "-";
    /**
     * The only string field whose default is empty rather than "-".
     */
    @JSONField(name = "guid")
    String guid = "";
    @JSONField(name = "androidId")
    String androidId = "-";
    @JSONField(name = "smId")
    String smId = "-";
    /**
     * Stored as an int rather than a boolean, with 0 as the default.
     */
    @JSONField(name = "isNewUser")
    int isNewUser = 0;


    public String getAndroidId() {
        return androidId;
    }

    public String getCaN() {
        return caN;
    }

    public String getCaS() {
        return caS;
    }

    public String getGuid() {
        return guid;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public String getOaId() {
        return oaId;
    }

    public String getSmId() {
        return smId;
    }

    public String getSource() {
        return source;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCaN(String caN) {
        this.caN = caN;
    }

    public void setCaS(String caS) {
        this.caS = caS;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
    }

    public void setSmId(String smId) {
        this.smId = smId;
    }

    public void setSource(String source) {
        this.source = source;
    }


    /**
     * Lists every field except isNewUser.
     */
    @Override
    public String toString() {
        return "ChannelModel{" +
                "caS='" + caS + '\'' +
                ", caN='" + caN + '\'' +
                ", source='" + source + '\'' +
                ", oaId='" + oaId + '\'' +
                ", guid='" + guid + '\'' +
                ", androidId='" + androidId + '\'' +
                ", smId='" + smId + '\'' +
                '}';
    }
}
