package app.functional

/**
 * Ten-argument function type; the result type R goes to yc.c_2.
 */
interface Function10<P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,R>  : yc.c_2<R>{

}
