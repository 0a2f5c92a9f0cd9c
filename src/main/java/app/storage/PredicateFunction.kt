/*
 * Function1 that also offers test, a Boolean query on a P; createMemoizedFunction returns this
 * type.
 */
package app.storage

import app.functional.Function1

interface PredicateFunction<P,R> :Function1<P,R>{
    fun test(obj:P):Boolean
}
