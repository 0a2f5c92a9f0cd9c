package app.functional

/**
 * Seven-argument function type; R, the last type parameter, goes to kotlin.Function.
 */
interface Function7<P1,P2,P3,P4,P5,P6,P7,R>:kotlin.Function<R> {

}
