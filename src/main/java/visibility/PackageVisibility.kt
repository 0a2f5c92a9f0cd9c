package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

/**
 * Only getInternalDisplayName() and normalize() differ from Visibility; compareTo() ranks this object
 * against others.
 */
object PackageVisibility : Visibility("package", false) {
    override fun getInternalDisplayName() = "public/*package*/"
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
    override fun compareTo(visibility: Visibility): Int? = when {
        this === visibility -> 0
        Visibilities.INSTANCE.isPrivate(visibility) -> 1
        else -> -1
    }
}
