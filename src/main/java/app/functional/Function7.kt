package app.functional

/**
 * Seven-argument function type; R, the last type parameter, goes to yc.c_2.
 */
interface Function7<P1,P2,P3,P4,P5,P6,P7,R>:yc.c_2<R> {

}
