/*
 * Title bar settings read from JSON under the annotated keys; the strings default to empty, while
 * noTitle is a Boolean that stays null unless set.
 */
package com.cylavik.android.sellcar.base.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TitleBarConfig {
    @JSONField(name = "noTitle")
    public Boolean noTitle;

    @JSONField(name = "right_btn_text")
    public String rightBtnText = "";

    @JSONField(name = "right_btn_icon")
    public String rightBtnIcon = "";

    @JSONField(name = "right_btn_text_color")
    public String rightBtnTextColor = "";

    @JSONField(name = "title")
    public String title = "";

    @JSONField(name = "backgroundColor")
    public String backgroundColor = "";

}
