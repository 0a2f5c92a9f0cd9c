package app.reflect

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.builtins.h_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.l_2
import vd.g_2
import zd.b_2
import zd.c_2

class ClassLoaderFinder(private val classLoader: ClassLoader) : l_2 {
    private val builtInsLoader = kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.c_2()

    override fun b(javaClass: g_2): l_2.a_2? {
        // A Java class without a qualified name, or one whose name yields null, gives null with no
        // lookup.
        val fqName = javaClass.d() ?: return null
        return findClass(fqName.b() ?: return null)
    }

    override fun c(classId: b_2): l_2.a_2? = findClass(ClassNameMapper.toRuntimeName(classId))

    override fun a(packageFqName: c_2): InputStream? {
        // Only packages under h_2.q are served from the built-ins loader; every other package
        // returns null.
        if (!packageFqName.i(h_2.q)) return null
        val path = kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.a_2.n.n(packageFqName)
        return builtInsLoader.a(path)
    }

    /**
     * Null when the class cannot be loaded or KotlinClassReader.create returns null.
     */
    private fun findClass(className: String): l_2.a_2? {
        val clazz = ClassResolver.loadClass(classLoader, className) ?: return null
        val kotlinClass = KotlinClassReader.create(clazz) ?: return null
        return l_2.a_2.b_2(kotlinClass)
    }
}
