/*
 * Serializable, so a request can travel as an Intent extra. clone gives the copy its own extra and
 * extraThirdParty maps; all other fields are copied shallowly.
 */
package com.torsavex.awesome.usercenter

import java.io.Serializable

/**
 * One login request: the mode (login type) to run it with and what the screens show.
 */
class Request : Serializable, Cloneable {
    var mode: String? = null
    var isDialogUi = false
    var extra: MutableMap<String, Any?>? = null
    var phone: String? = null
    var phoneMask: String? = null
    var operator = 0
    var extraThirdParty: MutableMap<String, Any?>? = null
    var isBindUseNormal = false
    var isFromQuick = false
    var isShowRetainDialog: Boolean? = false
    var isOnlyQuickLogin: Boolean? = false
    var hasTitleMargin = false

    public override fun clone(): Request {
        val result = super.clone() as Request
        // Object.clone alone would share the maps. toMutableMap makes new maps, but the values
        // inside them are still shared.
        result.extra = extra?.toMutableMap()
        result.extraThirdParty = extraThirdParty?.toMutableMap()
        return result
    }

    fun copy(): Request = clone()
}
