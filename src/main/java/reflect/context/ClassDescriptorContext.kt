/*
 * Receiver value that also exposes the class descriptor it stands for.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue

interface ClassDescriptorContext : ReceiverValue {
    val classDescriptor: ClassDescriptor
}
