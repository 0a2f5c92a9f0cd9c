/*
 * Implements SamConversionResolver and, at construction, creates from the given StorageManager a
 * memoizing cache keyed by ClassDescriptor with SimpleType values.
 */
package kotlin.sam

import app.storage.Memoizer
import app.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.sam.SamConversionResolver
import kotlin.reflect.jvm.internal.impl.types.SimpleType

class SamResolverContainer(
        storageManager: StorageManager,
        private val samWithReceiverResolvers: Iterable<Any>
) : SamConversionResolver {
    private val cache: Memoizer<ClassDescriptor, SimpleType> = storageManager.createCache()
}
