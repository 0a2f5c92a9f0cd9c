/*
 * Supplies Kotlin class metadata to the reflection deserializer by loading classes through one
 * given ClassLoader. Both findKotlinClassOrContent overloads reduce their input to a class name
 * and share findClass. findClass loads the class and wraps it as a ReflectKotlinClass result
 * without byte content. findBuiltInsData instead reads serialized built-ins resources through a
 * BuiltInsResourceLoader owned by the instance. Neither lookup consults the metadataVersion
 * argument.
 */
package app.reflect

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectKotlinClass.Factory as ReflectKotlinClassFactory
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectJavaClassFinderKt
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinClassFinder
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.BuiltInSerializerProtocol
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.BuiltInsResourceLoader

class ClassLoaderFinder(private val classLoader: ClassLoader) : KotlinClassFinder {
    private val builtInsLoader = BuiltInsResourceLoader()

    /**
     * Uses the element's fully qualified name as it is, and a JavaClass with no fqName yields
     * null.
     */
    override fun findKotlinClassOrContent(javaClass: JavaClass, metadataVersion: MetadataVersion): KotlinClassFinder.Result? {
        val fqName = javaClass.fqName ?: return null
        return findClass(fqName.asString() ?: return null)
    }

    /**
     * ClassNameMapper turns the ClassId into the '$'-joined runtime name that the class loader
     * looks up.
     */
    override fun findKotlinClassOrContent(classId: ClassId, metadataVersion: MetadataVersion): KotlinClassFinder.Result? =
        findClass(ClassNameMapper.toRuntimeName(classId))

    override fun findBuiltInsData(packageFqName: FqName): InputStream? {
        // Only packages under StandardNames.BUILT_INS_PACKAGE_NAME are served from the built-ins
        // loader; every other package returns null.
        if (!packageFqName.startsWith(StandardNames.BUILT_INS_PACKAGE_NAME)) return null
        val path = BuiltInSerializerProtocol.INSTANCE.getBuiltInsFilePath(packageFqName)
        return builtInsLoader.loadResource(path)
    }

    /**
     * Null when the class cannot be loaded or ReflectKotlinClass.create returns null.
     */
    private fun findClass(className: String): KotlinClassFinder.Result? {
        val clazz = ReflectJavaClassFinderKt.tryLoadClass(classLoader, className) ?: return null
        val kotlinClass = ReflectKotlinClassFactory.create(clazz) ?: return null
        // The null second argument attaches no class file bytes, so the result rests on the loaded
        // class alone.
        return KotlinClassFinder.Result.KotlinClass(kotlinClass, null)
    }
}
