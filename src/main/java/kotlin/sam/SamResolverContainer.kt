package kotlin.sam

import app.storage.MemoizedCache
import app.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.h0_2

class SamResolverContainer(
        storageManager: StorageManager,
        private val samWithReceiverResolvers: Iterable<Any>
) : SamResolver {
    /**
     * Each container creates its own cache through the given storage manager.
     */
    private val cache: MemoizedCache<d_2, h0_2> = storageManager.createCache()
}
