package app.functional

/**
 * Five-argument function type; only the result type reaches kotlin.Function.
 */
interface Function5<P1,P2,P3,P4,P5,R> : kotlin.Function<R> {
}
