package app.functional

/**
 * Four-argument function type; only R is handed on to yc.c_2.
 */
interface Function4<P1,P2,P3,P4,R> : yc.c_2<R> {
}
