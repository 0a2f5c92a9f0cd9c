/*
 * Assembles a Kotlin reflection deserialization setup for one ClassLoader and exposes its
 * components, a package provider and a RuntimeResolver. The private constructor means instances
 * come only from create. create builds the finders, asks DeserializationComponentsForJava for
 * module data, and pulls the components and descriptor resolver out of that data.
 */
package app.reflect

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.RuntimeErrorReporter
import kotlin.reflect.jvm.internal.impl.load.kotlin.DeserializationComponentsForJava
import kotlin.reflect.jvm.internal.impl.load.kotlin.DeserializedDescriptorResolver
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.DeserializationComponents

class ReflectModule private constructor(
    val components: DeserializationComponents,
    val resolver: RuntimeResolver
) {
    /**
     * Read from components on each access rather than cached.
     */
    val packageProvider: PackageFragmentProvider
        get() = components.packageFragmentProvider

    companion object {
        fun create(classLoader: ClassLoader): ReflectModule {
            val finder = ClassLoaderFinder(classLoader)
            val support = DeserializationComponentsForJava.Companion
            // The second finder is built over the class loader that loaded kotlin.Unit, so
            // standard-library classes are reachable even if the given loader cannot see them. The
            // module name carries the loader's toString text.
            val moduleData = support.createModuleData(
                finder,
                ClassLoaderFinder(Unit::class.java.classLoader),
                ModuleClassLoaderFinder(classLoader),
                "runtime module for $classLoader",
                RuntimeErrorReporter.INSTANCE,
                SourceElementFactory
            )
            val components = moduleData.deserializationComponentsForJava.components
            val resolver: DeserializedDescriptorResolver = moduleData.deserializedDescriptorResolver
            // The resolver gets the same finder instance passed first above, not a new one.
            return ReflectModule(components, RuntimeResolver(resolver, finder))
        }
    }
}
