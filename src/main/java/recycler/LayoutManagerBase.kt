/*
 * Layout helpers for a list. BoundsCallback asks for children and their left and right offsets,
 * and ItemLayoutParams adds a rect of decoration insets to margin params. LayoutManagerBase reads
 * width, padding and children straight from its parent view group.
 */
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/** Gives the bounds of a list's children. */
interface BoundsCallback {
    fun getChildAt(index: Int): View?

    fun getChildCount(): Int

    fun getRemainingCount(): Int

    fun getRightOffset(view: View?): Int

    fun getLeftOffset(view: View?): Int
}

/** Layout parameters of a list item, with the insets its decorations take. */
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /**
     * Starts as an empty rect with all sides zero.
     */
    @JvmField val decorInsets = Rect()
}

/** Answers for the view group it lays out. */
open class LayoutManagerBase(private val parent: ViewGroup) {
    val width get() = parent.width

    /**
     * Returns null for an index outside the children, as ViewGroup.getChildAt does.
     */
    fun getChildAt(index: Int): View? = parent.getChildAt(index)

    fun getPaddingLeft() = parent.paddingLeft

    fun getPaddingRight() = parent.paddingRight
}
