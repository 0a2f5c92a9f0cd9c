/*
 * Defines a visibility that displays as protected and normalizes to Protected. In comparisons it
 * ranks above private visibilities and below every other one, and it has no order against
 * Internal.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    override fun getInternalDisplayName() = "protected/*protected and package*/"
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
    override fun compareTo(visibility: Visibility): Int? = when {
        this == visibility -> 0
        // Checked before isPrivate, so Internal always yields null.
        visibility === Visibilities.Internal.INSTANCE -> null
        // Private visibilities rank below this one (1); every remaining visibility ranks above it
        // (-1).
        Visibilities.INSTANCE.isPrivate(visibility) -> 1
        else -> -1
    }
}
