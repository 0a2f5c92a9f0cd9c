/*
 * Six-argument function type whose invoke returns R, as kotlin.Function's type argument.
 */
package app.functional

interface Function6<P1,P2,P3,P4,P5,P6,R> : kotlin.Function<R>{
    operator fun invoke(p1:P1,p2:P2,p3:P3,p4:P4,p5:P5,p6:P6):R
}
