package app.functional

/**
 * Four-argument function type; only R is handed on to kotlin.Function.
 */
interface Function4<P1,P2,P3,P4,R> : kotlin.Function<R> {
}
