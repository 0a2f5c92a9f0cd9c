package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.d1_2
import kotlin.reflect.jvm.internal.impl.descriptors.e1_2

/**
 * Only b() and d() differ from e1_2; a() ranks this object against others.
 */
object PackageVisibility : e1_2("package", false) {
    override fun b() = "public/*package*/"
    override fun d(): e1_2 = d1_2.g_2
    override fun a(visibility: e1_2): Int? = when {
        this === visibility -> 0
        d1_2.b(visibility) -> 1
        else -> -1
    }
}
