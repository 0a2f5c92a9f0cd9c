package app.functional

/**
 * Nine-argument function type; only R is passed to yc.c_2.
 */
interface Function9<P1,P2,P3,P4,P5,P6,P7,P8,P9,R> : yc.c_2<R>{

}
