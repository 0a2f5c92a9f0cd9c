package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.a_2
import kotlin.reflect.jvm.internal.impl.types.b0_2

/**
 * Type context whose receiver comes from a declaration. The descriptor is exposed publicly.
 */
class DeclarationReceiverContext(
    val declarationDescriptor: a_2,
    receiverType: b0_2,
    parent: TypedContext?
) : TypeContext(receiverType, parent) {
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
