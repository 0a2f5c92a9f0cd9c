package reflect.context

import kotlin.reflect.jvm.internal.impl.types.b0_2

/**
 * Typed context that also exposes the type of its receiver.
 */
interface ReceiverTypeContext : TypedContext {
    val receiverType: b0_2
}
