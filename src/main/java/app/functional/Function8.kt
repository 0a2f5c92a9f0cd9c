/*
 * Eight-argument function type that declares no invoke and passes only R to kotlin.Function.
 */
package app.functional

interface Function8<P1,P2,P3,P4,P5,P6,P7,P8,R> : kotlin.Function<R>{

}
