/*
 * Receiver value whose type and parent go to AbstractReceiverValue, keeping a class descriptor
 * only so toString can show it after the type.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.AbstractReceiverValue
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ClassReceiverContext(
    private val classDescriptor: ClassDescriptor,
    receiverType: KotlinType,
    parent: ReceiverValue?
) : AbstractReceiverValue(receiverType, parent) {
    override fun toString(): String {
        return "$type: Ctx { $classDescriptor }"
    }
}
