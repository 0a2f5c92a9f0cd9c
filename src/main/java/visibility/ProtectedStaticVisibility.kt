package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

/**
 * Keeps Visibility's compareTo(); only getInternalDisplayName() and normalize() are overridden.
 */
object ProtectedStaticVisibility : Visibility("protected_static", true) {
    override fun getInternalDisplayName() = "protected/*protected static*/"
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
}
