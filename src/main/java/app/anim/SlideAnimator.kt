/*
 * Builds a slide animation for a view inside a parent. It measures how far the view sits from each
 * parent edge, picks an axis and edge from the SidePattern, and returns an ObjectAnimator that
 * moves the view's translation from just past that edge back to its current value over 500 ms.
 * measureGaps fills the gap fields that buildTranslation and the offset helpers read, so it must
 * run first on each call. Those fields keep the last measurement between calls.
 */
package app.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.enums.SidePattern.*
import jb.d_2
import kotlin.math.min

open class SlideAnimator():d_2 {

    private var leftGap = 0
    private var rightGap = 0
    private var topGap = 0
    private var bottomGap = 0

    private var minHorizontalGap = 0
    private var minVerticalGap = 0

    private var viewRect = Rect()
    private var parentRect = Rect()

    /**
     * Gives the translation that puts the view fully past the parent's left edge, counted from its
     * current translation. With leftGap 30, width 100 and translationX 0, the result is -130.
     */
    private fun leftOffset(view: View): Float {
        return -(leftGap.toFloat() + view.width) + view.translationX
    }

    private fun rightOffset(view: View): Float {
        return rightGap.toFloat() + view.width  + view.translationX
    }

    private fun topOffset(view: View): Float {
        return -(topGap.toFloat() + view.height) + view.translationY
    }

    private fun bottomOffset(view: View): Float {
        return bottomGap.toFloat() + view.height + view.translationY
    }

    /**
     * Both rectangles are global visible rects, so the gaps share screen coordinates. The two
     * minimums are used only by the fallback branch of buildTranslation.
     */
    private fun measureGaps(view: View, parentView: ViewGroup){
        view.getGlobalVisibleRect(viewRect)
        parentView.getGlobalVisibleRect(parentRect)
        with(viewRect) {
            leftGap = left - parentRect.left
            rightGap = parentRect.right - right
            topGap = top - parentRect.top
            bottomGap = parentRect.bottom - bottom
            minHorizontalGap = min(leftGap, rightGap)
            minVerticalGap = min(topGap, bottomGap)
        }
    }

    private fun buildTranslation(view: View, sidePattern: SidePattern): Triple<String, Float, Float> {
        val property: String
        val value: Float
        when (sidePattern) {
            RIGHT, RESULT_RIGHT -> {
                property = "translationX"
                value = rightOffset(view)
            }
            LEFT, RESULT_LEFT -> {
                property = "translationX"
                value = leftOffset(view)
            }
            TOP, RESULT_TOP -> {
                property = "translationY"
                value = topOffset(view)
            }
            BOTTOM, RESULT_BOTTOM -> {
                property = "translationY"
                value = bottomOffset(view)
            }
            // When leftGap equals rightGap, the view slides toward the right edge.
            AUTO_HORIZONTAL, DEFAULT, RESULT_HORIZONTAL -> {
                property = "translationX"
                value = if (leftGap < rightGap) leftOffset(view) else rightOffset(view)
            }
            AUTO_VERTICAL, RESULT_VERTICAL -> {
                property = "translationY"
                value = if (topGap < bottomGap) topOffset(view) else bottomOffset(view)
            }
            else -> {
                if (minHorizontalGap <= minVerticalGap) {
                    property = "translationX"
                    value = if (leftGap < rightGap) leftOffset(view) else rightOffset(view)
                } else {
                    property = "translationY"
                    value = if (topGap < bottomGap) topOffset(view) else bottomOffset(view)
                }
            }
        }

        val original = if (property == "translationX") view.translationX else view.translationY
        return Triple(property, value, original)
    }

    override fun a(
        view: View,
        parentView: ViewGroup,
        sidePattern: SidePattern
    ): Animator {
        measureGaps(view, parentView)
        val (targetProperty, targetValue, originalValue) = buildTranslation(view, sidePattern)
        // The animation runs from the offset value to the original value, so the view slides in
        // from the chosen edge and ends where it started.
        val animator = ObjectAnimator.ofFloat(view, targetProperty, targetValue, originalValue)
        animator.duration = 500L
        return animator
    }
}
