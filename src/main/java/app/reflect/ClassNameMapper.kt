package app.reflect

import kotlin.reflect.jvm.internal.impl.name.ClassId

object ClassNameMapper {
    fun toRuntimeName(classId: ClassId): String {
        return buildRuntimeName(classId)
    }

    // Nested classes are separated by '$' in runtime class names
    private fun buildRuntimeName(classId: ClassId): String {
        val javaName = classId.relativeClassName.asString().replace('.', '$')
        // Example: package a.b, class Outer.Inner gives a.b.Outer$Inner; no prefix when the
        // package is the root.
        return if (classId.packageFqName.isRoot) javaName else "${classId.packageFqName}.$javaName"
    }
}
