/*
 * Function1 under a separate name with no added member; createCacheWithNullableValues returns it.
 */
package app.storage

import app.functional.Function1

interface CachedFunction<P,R> : Function1<P,R>
