package compat.random

import platformbase.BaseRandom
import platformimpl.RandomImpl
import kotlin.random.Random

/**
 * Random provider that uses [RandomImpl] when the SDK version is unknown or at least 24,
 * otherwise falls back to the base implementation.
 */
open class SafeRandomProvider : BaseRandom() {
    /** Whether the SDK version is unknown or at least [atLeastVersion]. */
    private fun supportsVersion(@Suppress("SameParameterValue") atLeastVersion: Int) =
        SdkVersion.sdkInt?.let { it >= atLeastVersion } ?: true

    /**
     * An unknown SDK, for example off Android, counts as supported and gets RandomImpl. Below 24,
     * the base implementation is used.
     */
    override fun defaultRandom(): Random {
        return if (supportsVersion(24)) {
            RandomImpl()
        } else {
            super.defaultRandom()
        }
    }

    /** SDK version read by reflection, null when it is unavailable or not positive. */
    private object SdkVersion {
        @JvmField
        val sdkInt: Int? = try {
            // Reflection keeps this class loadable without Android. Any Throwable, such as a
            // missing class, gives null.
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntField = buildClass.getField("SDK_INT")
            (sdkIntField.get(null) as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
