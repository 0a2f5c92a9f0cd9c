/*
 * Mutable result of a login step. It holds an integer code that starts at -1, the request it
 * belongs to, and optional error details.
 */
package com.torsavex.awesome.usercenter

import java.util.HashMap

class LoginState {

    companion object {
        private var timeoutMillis: Int = 20000
    }

    var code: Int = -1
    var request : Request? = null
    var error: ErrorInfo? = null // 错误信息(code, message)

    /**
     * 错误信息
     */
    class ErrorInfo (var code : String, var message: String) {
        var extra: HashMap<Any, Any>? = null
    }
}
