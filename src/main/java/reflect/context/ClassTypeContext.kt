/*
 * Receiver context for a class, typed by its descriptor's default type. Equality and hashing use
 * only the descriptor, so contexts with different parents for one class are equal.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassTypeContext(
    final override val classDescriptor: ClassDescriptor,
    parent: ClassTypeContext?
) : ReceiverValue, ClassDescriptorContext {

    override fun getType(): SimpleType = descriptor.defaultType

    private val rootContext: ClassTypeContext = parent ?: this

    private val descriptor = classDescriptor

    override fun equals(other: Any?): Boolean {
        // Anything that is not a ClassTypeContext gives null here, which never matches the
        // non-null descriptor, so the result is false.
        return classDescriptor == (other as? ClassTypeContext)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
