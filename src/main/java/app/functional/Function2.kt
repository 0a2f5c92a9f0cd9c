/*
 * Two-argument function type whose invoke returns R, which is also kotlin.Function's type
 * argument.
 */
package app.functional

interface Function2<P1,P2,R> : kotlin.Function<R>{
    operator fun invoke(p1:P1,p2:P2):R
}
