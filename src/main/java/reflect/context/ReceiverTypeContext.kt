/*
 * Receiver value that also exposes its receiver type as a property.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType

interface ReceiverTypeContext : ReceiverValue {
    val receiverType: KotlinType
}
