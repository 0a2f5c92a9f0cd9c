package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.d_2

/**
 * Typed context tied to exactly one class descriptor.
 */
interface ClassDescriptorContext : TypedContext {
    val classDescriptor: d_2
}
