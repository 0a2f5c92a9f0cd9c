/*
 * Operator extensions let Lazy and LazyValue back properties declared with by. Every property read
 * calls invoke().
 */
package app.storage

import kotlin.reflect.KProperty

@Suppress("NOTHING_TO_INLINE")
inline operator fun <T> Lazy<out T>.getValue(thisRef:Any?,property: KProperty<*>):T = invoke()

@Suppress("NOTHING_TO_INLINE")
inline operator fun <T> LazyValue<out T>.getValue(thisRef:Any?,property:KProperty<*>):T = invoke()
