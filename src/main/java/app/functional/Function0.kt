package app.functional

/**
 * Function with no parameters; its result type R is passed on to yc.c_2.
 */
interface Function0<R> : yc.c_2<R> {
  operator fun invoke(): R
}
