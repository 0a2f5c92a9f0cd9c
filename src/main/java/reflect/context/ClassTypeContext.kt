package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.h0_2

open class ClassTypeContext(
    final override val classDescriptor: d_2,
    parent: ClassTypeContext?
) : TypedContext, ClassDescriptorContext {

    override val type: h0_2
        get() = descriptor.n()

    /**
     * With no parent, the context is its own root.
     */
    private val rootContext: ClassTypeContext = parent ?: this

    private val descriptor = classDescriptor

    /**
     * Only classDescriptor decides equality and hash, so parent and root are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return classDescriptor == (other as? ClassTypeContext)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
