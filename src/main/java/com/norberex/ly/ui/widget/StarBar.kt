/*
 * Draws a horizontal row of five star images for a rating from 0 to 5. init reads the styled
 * attributes, clamps the starting progress, adds five ImageViews tagged 1..5 and then draws them.
 * setStarProgress and star clicks both store a new value and redraw through updateStarProgress,
 * which gives each star the full drawable, a half-clipped drawable or no drawable. Clicks work
 * only when changeable is set, and only clicks notify the listener.
 */
package com.norberex.ly.ui.widget

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.norberex.ly.R

class StarBar : LinearLayout, View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null) {
            // Each star's tag is its 1-based index, so tapping the third star sets progress to
            // exactly 3. setStarProgress does not reach the listener.
            starProgress = v!!.tag.toString().toFloat()
            updateStarProgress()

            mOnStarChangedListener?.onStarChanged(starProgress)
        }
    }

    private var starProgress: Float = 0f

    //需要的资源
    private var starBackgroundDrawableRes = -1
    private var starProgressDrawableRes = -1
    private var horizontalSpace = 10//公用设置项 默认 10
    private var starWidth = LayoutParams.WRAP_CONTENT//公用设置项 默认 wrap_content
    private var starHeight = LayoutParams.WRAP_CONTENT//公用设置项 默认 wrap_content

    private var changeable: Boolean = false//公用设置项 默认 false

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        // Attributes are read by raw index into R.styleable.StarBar, so these indices must match
        // that styleable's declared order.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarBar)
        starBackgroundDrawableRes = typedArray.getResourceId(2, -1)
        starProgressDrawableRes = typedArray.getResourceId(5, -1)

        //获得公用属性
        horizontalSpace = typedArray.getDimensionPixelSize(1, 10)//公用设置项
        // An unset width or height falls back to MATCH_PARENT here, not to the WRAP_CONTENT the
        // fields start with.
        starWidth = typedArray.getDimensionPixelSize(6, LayoutParams.MATCH_PARENT)//公用设置项
        starHeight = typedArray.getDimensionPixelSize(3, LayoutParams.MATCH_PARENT)//公用设置项

        changeable = typedArray.getBoolean(0, false)
        starProgress = typedArray.getFloat(4, 0f)

        if (starProgress < 0) {
            starProgress = 0f
        } else if (starProgress > 5) {
            starProgress = 5f
        }

        typedArray.recycle()

        super.setOrientation(LinearLayout.HORIZONTAL)

        // The last star gets no right margin, so spacing sits only between stars.
        for (i in 0..4) {
            val imageView = ImageView(context)
            imageView.tag = i + 1
            imageView.setBackgroundResource(starBackgroundDrawableRes)
            // Click listeners are attached only here at construction, so changeable must come from
            // the XML attributes.
            if (changeable) {
                imageView.setOnClickListener(this)
            }
            val layoutParam = LayoutParams(starWidth, starHeight)
            layoutParam.rightMargin = if (i == 4) 0 else horizontalSpace
            addView(imageView, layoutParam)
        }

        updateStarProgress()
    }

    override fun setOrientation(orientation: Int) {
        //只可能是水平方向
        super.setOrientation(LinearLayout.HORIZONTAL)
    }

    fun interface OnStarChangedListener {
        fun onStarChanged(number: Float)
    }

    private var mOnStarChangedListener: OnStarChangedListener? = null
    fun setOnStarChangedListener(listener: OnStarChangedListener) {
        mOnStarChangedListener = listener
    }

    /**
     * 星星进度
     */
    fun setStarProgress(progress: Float) {
        starProgress = progress
        if (starProgress < 0) {
            starProgress = 0f
        } else if (starProgress > 5) {
            starProgress = 5f
        }

        updateStarProgress()
    }

    /**
     * 取得星星进度
     */
    fun getStarProgress(): Float = starProgress

    private fun updateStarProgress() {
        // Without a progress drawable only the backgrounds show, and progress is never drawn.
        if (starProgressDrawableRes == -1) return

        val drawable = resources.getDrawable(starProgressDrawableRes)
        // The ClipDrawable wraps the same drawable and reveals it from the left in proportion to
        // its level.
        val clipDrawable = ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)

        for (i in 0..4) {
            val imageView = getChildAt(i)

            // Example with progress 2.5: stars 0 and 1 get the full drawable, star 2 is clipped at
            // level 5000 of 10000, and stars 3 and 4 are cleared.
            val progress = starProgress
            if (progress == 0f) {
                (imageView as ImageView).setImageDrawable(null)
            } else if (progress <= i) {
                (imageView as ImageView).setImageDrawable(null)
            } else if (progress > i && progress < i + 1) {
                // a partial star is always drawn half filled
                (imageView as ImageView).setImageDrawable(clipDrawable)
                clipDrawable.level = 5000
            } else {
                (imageView as ImageView).setImageDrawable(drawable)
            }


        }
    }
}
