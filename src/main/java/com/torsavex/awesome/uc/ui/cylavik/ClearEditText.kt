/*
 * EditText that shows a clear icon on its right while it has focus and holds text, and empties the
 * text and error when that icon area is tapped. Focus changes pass through a wrapper that updates
 * the icon, then calls any caller listener. Text changes update the icon, move the cursor to the
 * end once, and switch the text size between 15 and 21. The icon is kept in a field, so hiding it
 * with null still allows showing it again.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

/**
 * 在输入框的右边添加清除按钮
 */
class ClearEditText : AppCompatEditText, TextWatcher {

    protected fun setClearIconVisible(visible: Boolean) {
        val right = if (visible) clearDrawable else null
        // Keeps the other three drawables; the right slot gets the stored icon or null.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        init()
    }

    // 构造时初始化
    private fun init() {
        clearDrawable = compoundDrawables[2]
        // Replaces the value just read, so the icon always comes from uc_ic_clear_small.
        clearDrawable =  resources.getDrawable(R.drawable.uc_ic_clear_small)
        // setCompoundDrawables needs bounds already set, so they are taken from the intrinsic
        // size.
        clearDrawable?.setBounds(0, 0, clearDrawable?.intrinsicWidth ?: 0, clearDrawable?.intrinsicHeight ?: 0)
        // 默认设置右边删除按钮为隐藏
        setClearIconVisible(false)
        // 设置焦点改变的监听器
        onFocusChangeListener = null
        //添加事件监听器
        addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (hasFocus) {
            setClearIconVisible(s.length > 0)
            // selectionSet never resets, so the cursor jump happens only on the first change made
            // with focus.
            if (!selectionSet) {
                //把光标焦点挪到末尾
                selectionSet = true
                setSelection(text!!.length)
            }
        }

        //有输入内容时字号变大，没有输入内容时字号变小
        val size = if (TextUtils.isEmpty(s)) {
            15f
        } else {
            21f
        }
        // setTextSize(float) uses sp: 15 for an empty field, 21 once it holds any text.
        setTextSize(size)
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun setOnFocusChangeListener(onFocusChangeListener: OnFocusChangeListener?) {
        focusChangeListener = onFocusChangeListener
        // Assigning null, as init does, still installs this wrapper, so icon tracking works
        // without any outside listener.
        super.setOnFocusChangeListener { view, hasFocus ->
            handleFocusChange(view, hasFocus)
        }
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        super.setCompoundDrawables(left, top, right, bottom)
        // Null is not stored, so hiding the icon leaves clearDrawable for the next show.
        if (right != null) {
            clearDrawable = right
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            var rightDrawable = compoundDrawables[2]
            //被点击的点在清除图标范围内
            if (rightDrawable != null && event.x > width - totalPaddingRight && event.x < width) {
                this.setText("")
                this.setError(null, null)
            }
        }
        // The event still reaches super, so normal cursor and focus handling continue.
        return super.onTouchEvent(event)
    }


    private var clearDrawable: Drawable? = null
    private var selectionSet = false
    /**
     * Set from handleFocusChange and read by onTextChanged.
     */
    private var hasFocus = false
    private var focusChangeListener: OnFocusChangeListener? = null

    private fun handleFocusChange(view: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            setClearIconVisible(text!!.length > 0)
        } else {
            setClearIconVisible(false)
        }
        if (focusChangeListener != null) {
            focusChangeListener?.onFocusChange(view, hasFocus)
        }
    }

    companion object

}
