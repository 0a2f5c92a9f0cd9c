package app.functional

/**
 * One-parameter function type; R is also the type argument of kotlin.Function.
 */
interface Function1<P1,R>:kotlin.Function<R> {
    operator fun invoke(p1:P1):R
}
