/*
 * Holds the server's login-type reply. @Keep, applied through the alias, keeps the class through
 * code shrinking.
 */
package com.torsavex.awesome.usercenter

private typealias UserCenterKeep = androidx.annotation.Keep

/**
 * 后台返回的登录方式配置
 */
@UserCenterKeep
class LoginTypeConfig {
    @JvmField
    var loginType: Int? = 6

    // ExpGroup
    @JvmField
    var expGroup: String? = null
}
