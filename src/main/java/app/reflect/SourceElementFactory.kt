/*
 * Lets the Java descriptor loader attach a source element to each reflected Java element. source
 * wraps the element in JavaSourceElement, which reports no containing file and hands back the
 * wrapped element unchanged.
 */
package app.reflect

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaElement
import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile
import kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElementFactory
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement

object SourceElementFactory : JavaSourceElementFactory {
    override fun source(javaElement: JavaElement): JavaSourceElement {
        // Throws ClassCastException for any element that is not a ReflectJavaElement.
        return JavaSourceElement(javaElement as ReflectJavaElement)
    }

    class JavaSourceElement(private val javaElement: ReflectJavaElement) :
        kotlin.reflect.jvm.internal.impl.load.java.sources.JavaSourceElement {
        /**
         * Always SourceFile.NO_SOURCE_FILE, whatever the wrapped element.
         */
        override fun getContainingFile(): SourceFile {
            return SourceFile.NO_SOURCE_FILE
        }

        override fun getJavaElement(): ReflectJavaElement {
            return javaElement
        }

        /**
         * Prints the wrapper's runtime class name followed by the wrapped element's own text.
         */
        override fun toString(): String = "${JavaSourceElement::class.java.name}: ${getJavaElement()}"
    }
}
