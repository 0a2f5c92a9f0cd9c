/*
 * Lays out a row of single-character EditText cells, sized by XML attributes, that act as one code
 * field. Typing a character fires afterTextChanged, which moves focus to the first empty cell, and
 * when no cell is empty the text is collected by getResult. Backspace is caught in onKey and
 * clears the last filled cell. Focus moving into any cell is also redirected to the first empty
 * one, so input always fills the cells from left to right.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The view registers itself as the text, key and focus listener of every cell, so a single
 * instance handles the events of all cells.
 */
class VerificationCodeView : LinearLayout, TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {
    private val context: Context
    private var lastDeleteTime: Long = 0
    /**
     * Defaults to 4 and is also used as the range of child indices, so it must match the number of
     * cells that were built.
     */
    private var cellCount: Int
    private var inputType: VCInputType
    private var cellWidth: Int
    private var textColor: Int
    private var textSize: Float
    private var bgRes: Int
    private var cursorRes: Int

    var onCodeFinishListener: OnCodeFinishListener?
        get() = null
        set(value) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        val ta = context.obtainStyledAttributes(attrs, R.styleable.uc_login_VerificationCodeView)
        cellCount = ta.getInteger(R.styleable.uc_login_VerificationCodeView_uc_login_et_number, 4)
        // The attribute holds an ordinal of VCInputType; for example, 2 selects TEXT.
        val inputTypeIndex = ta.getInt(R.styleable.uc_login_VerificationCodeView_uc_login_et_inputType, VCInputType.NUMBER.ordinal)
        inputType = VCInputType.values()[inputTypeIndex]
        // These defaults are raw pixels, not dp: 120 px for the cell width and 16 px for the text
        // size.
        cellWidth = ta.getDimensionPixelSize(R.styleable.uc_login_VerificationCodeView_uc_login_et_width, 120)
        textColor = ta.getColor(R.styleable.uc_login_VerificationCodeView_uc_login_et_text_color, Color.BLACK)
        textSize = ta.getDimensionPixelSize(R.styleable.uc_login_VerificationCodeView_uc_login_et_text_size, 16).toFloat()
        bgRes = ta.getResourceId(R.styleable.uc_login_VerificationCodeView_uc_login_et_bg, R.drawable.uc_login_et_bg)
        cursorRes = ta.getResourceId(R.styleable.uc_login_VerificationCodeView_uc_login_et_cursor, R.drawable.uc_login_et_cursor)
        ta.recycle()
        initCells()
    }

    /**
     * Backspace clears the last non-empty cell, scanning from the end, and focuses it. onKey acts
     * only on key down, and deletes within 100 ms of the previous one are dropped, so
     * one press clears one cell.
     */
    private fun clearPreviousCell() {
        val currentTime = System.currentTimeMillis()
        for (i in cellCount - 1 downTo 0) {
            val editText = getChildAt(i) as EditText
            // If the 100 ms gap has not passed, no cell qualifies and the loop clears nothing.
            if (editText.text.length >= 1 && currentTime - lastDeleteTime > 100) {
                editText.setText("")
                editText.isCursorVisible = true
                editText.requestFocus()
                lastDeleteTime = currentTime
                break
            }
        }
    }

    /**
     * Walks from index 0, hiding the cursor on filled cells, and focuses the first empty one. With
     * "1","2","","" focus goes to index 2. If every cell is full, it falls through to collect the
     * result.
     */
    private fun focusNextEmptyCell() {
        val childCount = childCount
        for (i in 0 until childCount) {
            val editText = getChildAt(i) as EditText
            if (editText.text.length < 1) {
                editText.isCursorVisible = true
                editText.requestFocus()
                return
            } else {
                editText.isCursorVisible = false
            }
        }
        val lastCell = getChildAt(cellCount - 1) as EditText
        if (lastCell.text.isNotEmpty()) {
            getResult()
        }
    }

    private fun setupCell(editText: EditText, index: Int) {
        // Inner edges get childPadding and outer edges get 0, so n cells use 2·(n−1) paddings,
        // which matches the divisor in childPadding.
        val paddingA = childPadding.toInt()
        val lp = LayoutParams(cellWidth, cellWidth)
        lp.bottomMargin = 0
        lp.topMargin = 0
        if (index == 0) {
            lp.leftMargin = 0
        } else {
            lp.leftMargin = paddingA
        }
        if (index == cellCount - 1) {
            lp.rightMargin = 0
        } else {
            lp.rightMargin = paddingA
        }
        lp.gravity = Gravity.CENTER
        editText.layoutParams = lp
        editText.gravity = Gravity.CENTER
        editText.id = index
        editText.isCursorVisible = true
        editText.maxEms = 1
        editText.setTextColor(textColor)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        editText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        editText.maxLines = 1
        // LengthFilter(1) caps each cell at one character, so a full cell rejects further typing.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))

        when (inputType) {
            VCInputType.NUMBER -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            VCInputType.NUMBERPASSWORD -> editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            VCInputType.TEXT -> editText.inputType = InputType.TYPE_CLASS_TEXT
            VCInputType.TEXTPASSWORD -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        editText.setPadding(0, 0, 0, 0)
        editText.setOnKeyListener(this)
        editText.setBackgroundResource(bgRes)
        // Applies the custom cursor drawable through TextView's hidden field
        try {
            // If the field lookup or assignment throws, the cell keeps the platform's default
            // cursor.
            val cursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            cursorDrawableRes.isAccessible = true
            cursorDrawableRes.set(editText, cursorRes)
        } catch (ignored: Exception) {
        }

        // Every cell shares the same watcher, so afterTextChanged cannot tell which cell changed
        // and rescans all of them.
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this
        editText.setOnKeyListener(this)
    }

    @SuppressLint("ResourceAsColor")
    private fun initCells() {
        for (index in 0 until cellCount) {
            val editText = EditText(context)
            setupCell(editText, index)
            addView(editText)
            if (index == 0) {
                editText.isFocusable = true
                editText.requestFocus()
                editText.isFocusableInTouchMode = true
            }
        }
    }

    private val childPadding: Float
        get() {
            // Divides the screen width left after the cells, minus 40dp, into 2·(n−1) equal
            // margins. For a 1080 px screen, four 120 px cells and density 3: (1080 − 480 − 120) /
            // 6 = 80 px.
            val screenWidth = UiUtils.getScreenWidth(context)
            val childWidth = cellWidth.toFloat() * cellCount
            val freeWidth = screenWidth.toFloat() - childWidth
            val paddingSpace = freeWidth - UiUtils.dpToPx(getContext(), 40f)
            return paddingSpace / (2 * (cellCount - 1))
        }

    // Collects the entered code; the collected text is not passed on
    private fun getResult() {
        val result = StringBuilder()
        for (i in 0 until cellCount) {
            val childAt = getChildAt(i) as EditText
            result.append(childAt.text)
        }
    }

    /**
     * Enables or disables each cell. super.setEnabled is not called, so the container's own
     * enabled state does not change.
     */
    override fun setEnabled(enabled: Boolean) {
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i).isEnabled = enabled
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Only non-empty text moves focus forward, so clearing a cell leaves focus where it is.
        if (s.isNotEmpty()) {
            focusNextEmptyCell()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // A tap on a later cell still lands on the first empty cell.
        if (hasFocus) {
            focusNextEmptyCell()
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the delete key on key down is handled. Returning false lets the cell's own handling
        // of the key run as well.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            clearPreviousCell()
        }
        return false
    }

    fun getmCursorDrawable(): Int {
        return cursorRes
    }

    fun getmEtInputType(): VCInputType {
        return inputType
    }

    fun getmEtNumber(): Int {
        return cellCount
    }

    fun getmEtTextBg(): Int {
        return bgRes
    }

    fun getmEtTextColor(): Int {
        return textColor
    }

    fun getmEtTextSize(): Float {
        return textSize
    }

    fun getmEtWidth(): Int {
        return cellWidth
    }

    /**
     * These setters only store the new value; cells already built by initCells keep their earlier
     * settings.
     */
    fun setmCursorDrawable(mCursorDrawable: Int) {
        cursorRes = mCursorDrawable
    }

    fun setmEtInputType(mEtInputType: VCInputType) {
        inputType = mEtInputType
    }

    fun setmEtNumber(mEtNumber: Int) {
        cellCount = mEtNumber
    }

    fun setmEtTextBg(mEtTextBg: Int) {
        bgRes = mEtTextBg
    }

    fun setmEtTextColor(mEtTextColor: Int) {
        textColor = mEtTextColor
    }

    fun setmEtTextSize(mEtTextSize: Float) {
        textSize = mEtTextSize
    }

    fun setmEtWidth(mEtWidth: Int) {
        cellWidth = mEtWidth
    }

    /**
     * The order of these constants matters, because the inputType attribute is read as an ordinal
     * of this enum.
     */
    enum class VCInputType {
        NUMBER, NUMBERPASSWORD, TEXT, TEXTPASSWORD
    }

    interface OnCodeFinishListener {
    }

}
