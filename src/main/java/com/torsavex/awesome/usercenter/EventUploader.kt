/*
 * Contract for sending one named event with optional key/value parameters.
 */
package com.torsavex.awesome.usercenter

/**
 * 事件上报
 */
interface EventUploader {
    fun upload(event: String, params: Map<String, Any?>?)
}
