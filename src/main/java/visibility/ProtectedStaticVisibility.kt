package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

/**
 * Keeps e1_2's a(); only b() and d() are overridden.
 */
object ProtectedStaticVisibility : e1_2("protected_static", true) {
    override fun b() = "protected/*protected static*/"
    override fun d(): e1_2 = d1_2.g_2
}
