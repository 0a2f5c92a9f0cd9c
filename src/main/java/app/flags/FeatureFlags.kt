/*
 * Exposes one on/off flag, which starts false, both statically and through accessor, whose
 * isEnabled forwards to the object.
 */
package app.flags

object FeatureFlags {
    @JvmField
    val accessor = FeatureFlagsAccessor()

    private var enabled: Boolean = false

    @JvmStatic
    fun isEnabled():Boolean{
        return enabled
    }

    class FeatureFlagsAccessor{

        fun isEnabled():Boolean{
            return FeatureFlags.isEnabled()
        }

    }
}
