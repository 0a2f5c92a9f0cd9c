/*
 * Passes the stored view, parent and SidePattern to the given animator's a method and returns its
 * Animator, or null when no animator was given.
 */
package app.anim

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import com.lzf.easyfloat.enums.SidePattern
import jb.d_2

class FloatAnimatorWrapper(
    private val animator: d_2?,
    private val view: View,
    private val parentView: ViewGroup,
    private val sidePattern: SidePattern
){

    fun createAnimator(): Animator? {
        return animator?.a(view, parentView, sidePattern)
    }
}
