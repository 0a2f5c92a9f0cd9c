/*
 * Serializable holder for the reply returned by Network.bindPhone.
 */
package com.torsavex.awesome.usercenter

import java.io.Serializable

class ModelBindPhone: Serializable {
    // 手机号
    @JvmField
    var phoneWithMask: String? = null
    // 绑定手机号后的userId
    @JvmField
    var userId: String? = null
    // 绑定手机号前的userId
    var originUserId: String? = null
    // 被挤掉的用户id
    var oldUserId: String? = null
    //新的openId
    var openId: String? = null
    var unionid: String? = null
    @JvmField
    var did: String? = null
    var excuteFlag: String? = null
}
