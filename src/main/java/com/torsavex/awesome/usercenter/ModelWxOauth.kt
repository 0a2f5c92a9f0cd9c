/*
 * Serializable holder for OAuth tokens, account ids and phone details.
 */
package com.torsavex.awesome.usercenter

import java.io.Serializable

class ModelWxOauth: Serializable {
    var accessToken: String? = null
    /**
     * A non-null Long that stays 0 until it is set, unlike the nullable fields around it.
     */
    @JvmField
    var expiresIn: Long = 0
    var refreshToken: String? = null
    var openId: String? = null
    var scope: String? = null
    // 全局通行证token
    @JvmField
    var token: String? = null
    // 用户id
    @JvmField
    var userId: String? = null
    // 微信unionId
    var unionid: String? = null
    @JvmField
    var phone: String? = null
    @JvmField
    var phoneWithMask: String? = null
    @JvmField
    var did: String? = null
    @JvmField
    var oldUserId: String? = null
    var userPic: String? = null
}
