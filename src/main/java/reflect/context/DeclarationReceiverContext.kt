/*
 * Receiver value tied to a callable declaration, with type and parent passed to
 * AbstractReceiverValue and the descriptor kept public.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.AbstractReceiverValue
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class DeclarationReceiverContext(
    val declarationDescriptor: CallableDescriptor,
    receiverType: KotlinType,
    parent: ReceiverValue?
) : AbstractReceiverValue(receiverType, parent) {
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
