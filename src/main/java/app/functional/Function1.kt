package app.functional

/**
 * One-parameter function type; R is also the type argument of yc.c_2.
 */
interface Function1<P1,R>:yc.c_2<R> {
    operator fun invoke(p1:P1):R
}
