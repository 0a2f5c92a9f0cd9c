package app.reflect

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.n_2
import kotlin.reflect.jvm.internal.impl.descriptors.t0_2
import ud.a_2
import ud.b_2
import vd.l_2

object SourceElementFactory : b_2 {
    override fun a(javaElement: l_2): a_2 {
        // Throws ClassCastException for any element that is not an n_2.
        return JavaSourceElement(javaElement as n_2)
    }

    class JavaSourceElement(private val javaElement: n_2) : a_2 {
        /**
         * Always the same t0_2.a value, whatever the wrapped element.
         */
        override fun a(): t0_2 {
            return t0_2.a
        }

        override fun b(): n_2 {
            return javaElement
        }

        override fun toString(): String = "${JavaSourceElement::class.java.name}: ${b()}"
    }
}
