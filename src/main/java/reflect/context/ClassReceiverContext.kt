package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.b0_2

/**
 * Type context for a class receiver. toString shows both the type and the descriptor.
 */
class ClassReceiverContext(
    private val classDescriptor: d_2,
    receiverType: b0_2,
    parent: TypedContext?
) : TypeContext(receiverType, parent) {
    override fun toString(): String {
        return "$type: Ctx { $classDescriptor }"
    }
}
