package app.reflect

import zd.b_2

object ClassNameMapper {
    fun toRuntimeName(classId: b_2): String {
        return buildRuntimeName(classId)
    }

    // Nested classes are separated by '$' in runtime class names
    private fun buildRuntimeName(classId: b_2): String {
        val javaName = classId.i().b().replace('.', '$')
        // Example: package a.b, class Outer.Inner gives a.b.Outer$Inner; no prefix when h().d()
        // holds.
        return if (classId.h().d()) javaName else "${classId.h()}.$javaName"
    }
}
