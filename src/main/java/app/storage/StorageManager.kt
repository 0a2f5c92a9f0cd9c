/*
 * Declares factories that wrap Function0 or Function1 computations in this package's Lazy,
 * LazyValue, Memoizer, CachedFunction and PredicateFunction types. The compute method takes a
 * computation and returns a T directly.
 */
package app.storage

import app.functional.Function0
import app.functional.Function1

/**
 * Creates lazy values, memoized functions and caches from the given computations.
 */
interface StorageManager{
    fun <T>createLazyValue(computable: Function0<out T>) :Lazy<T>

    /**
     * Besides the computation, this takes a handler that maps a Boolean to a T and a postCompute
     * callback that receives a T.
     */
    fun<T> createLazyValueWithPostCompute(
            computable:Function0<out T>,
            onRecursiveCall:Function1<in Boolean, out T>,
            postCompute:Function1<in T, Unit>
    ):LazyValue<T>

    fun <T>createNullableLazyValue(compute:Function0<out T>):LazyValue<T>

    fun <T>createLazyValueWithDefault(compute: Function0<out T>,defaultValue: T):LazyValue<T>

    fun <K,V> createCache():Memoizer<K, V>

    fun <K,V> createMemoizedFunctionWithNullableValues():Memoizer<K,V>

    fun <K,V>createCacheWithNullableValues(compute: Function1<in K, out V>):CachedFunction<K,V>

    fun <K,V>createMemoizedFunction(compute: Function1<in K, out V>): PredicateFunction<K, V>

    fun <T>compute(computable: Function0<out T>):T
}
