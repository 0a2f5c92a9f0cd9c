package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

object ProtectedAndPackageVisibility : e1_2("protected_and_package", true) {
    override fun b() = "protected/*protected and package*/"
    override fun d(): e1_2 = d1_2.g_2
    override fun a(visibility: e1_2): Int? = when {
        this == visibility -> 0
        // Checked before d1_2.b, so d1_2.b_2 always yields null.
        visibility === d1_2.b_2 -> null
        d1_2.b(visibility) -> 1
        else -> -1
    }
}
