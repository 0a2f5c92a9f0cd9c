package app.functional

/**
 * Function with no parameters; its result type R is passed on to kotlin.Function.
 */
interface Function0<R> : kotlin.Function<R> {
  operator fun invoke(): R
}
