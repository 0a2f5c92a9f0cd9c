package app.reflect

import kotlin.reflect.jvm.internal.impl.descriptors.c0_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.DeserializedDescriptorResolver
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.h_2

class ReflectModule private constructor(
    val components: h_2,
    val resolver: RuntimeResolver
) {
    val packageProvider: c0_2
        get() = components.p()

    companion object {
        // Builds one module per class loader; the module label embeds the loader's toString.
        fun create(classLoader: ClassLoader): ReflectModule {
            val finder = ClassLoaderFinder(classLoader)
            val support = kotlin.reflect.jvm.internal.impl.load.kotlin.c_2.b
            // The second finder searches the loader that defined Unit, alongside the given loader
            // and the module finder.
            val moduleData = support.a(
                finder,
                ClassLoaderFinder(Unit::class.java.classLoader),
                ModuleClassLoaderFinder(classLoader),
                "runtime module for $classLoader",
                ProgressDialog2.b,
                SourceElementFactory
            )
            val components = moduleData.a().a()
            val resolver: DeserializedDescriptorResolver = moduleData.b()
            // The resolver reuses the first finder, so its lookups go through the same class
            // loader.
            return ReflectModule(components, RuntimeResolver(resolver, finder))
        }
    }
}
