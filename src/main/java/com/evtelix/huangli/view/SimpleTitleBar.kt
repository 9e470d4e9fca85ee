/*
 * Builds a title bar from the simple_title_bar layout with a back icon, a title, a divider and a
 * right-hand menu slot. XML attributes set the title's style and whether the back icon and divider
 * show. The bar acts as its own ClickCallback, and clicks on the back icon are forwarded to the
 * listener given in setOnBackClickListener. setRightMenu swaps any view into the menu slot, moving
 * it out of its old parent first.
 */
package com.evtelix.huangli.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import common.base.app.AppContext
import com.evtelix.calendar.R
import com.evtelix.huangli.R.styleable
import click.ClickCallback
import click.ClickListenerWrapper
import app.util2.DensityUtils

class SimpleTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), ClickCallback {

    private var titleView: TextView? = null

    private var divider: View? = null
    private var rightMenu: FrameLayout? = null

    /**
     * Stays null until setOnBackClickListener is called; until then back clicks do nothing.
     */
    private var backListener: OnClickListener? = null

    init {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        setBackgroundColor(ContextCompat.getColor(AppContext.get(), R.color.title_bg))
        inflate(context, R.layout.simple_title_bar, this)
        val typedArray = context.obtainStyledAttributes(attrs, styleable.SimpleTitleBar)
        val titleColor = typedArray.getColor(3, Color.parseColor("#333333"))
        val titleSize = typedArray.getDimensionPixelSize(4, DensityUtils.sp(18f))
        val title = typedArray.getString(2)
        // For both flags 0, the default, means visible and any other value means GONE.
        val backVisible = typedArray.getInt(0, 0)
        val dividerVisible = typedArray.getInt(1, 0)
        typedArray.recycle()
        val backView = findViewById<ImageView>(R.id.iv_simple_title_back)
        // Clicks reach this class's onClick through ClickListenerWrapper, which sends them on by
        // view id.
        backView.setOnClickListener(ClickListenerWrapper(this))
        backView.visibility = if (backVisible == 0) View.VISIBLE else View.GONE

        titleView = findViewById(R.id.tv_simple_title_main)
        titleView?.setTextColor(titleColor)
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        titleView?.text = title

        divider = findViewById(R.id.view_simple_title_divider)
        divider?.visibility = if (dividerVisible == 0) View.VISIBLE else View.GONE

        rightMenu = findViewById(R.id.fl_simple_title_right_menu)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // Only the back icon is handled; other ids are ignored.
            R.id.iv_simple_title_back -> backListener?.onClick(v)
            else -> {

            }
        }
    }

    fun setDividerVisibility(visibility: Int) {
        divider?.visibility = visibility
    }

    fun setOnBackClickListener(listener: OnClickListener) {
        this.backListener = listener
    }

    fun setRightMenu(view: View?) {
        // Removing all views first leaves at most one menu view in the slot; passing null just
        // empties and hides it.
        rightMenu?.removeAllViews()
        if (view == null) {
            rightMenu?.visibility = View.GONE
        } else {
            // A view that already has a parent cannot be added again, so it is detached from its
            // old ViewGroup first.
            val parent = view.parent
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
            rightMenu?.visibility = View.VISIBLE
            rightMenu?.addView(view)
        }
    }

    /**
     * Unlike CardTitleView, null or blank text is applied as given and clears the title.
     */
    fun setTitleText(text: String?) {
        titleView?.text = text
    }


}
