package com.sdk.adsdk.view.h5

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.sdk.adsdk.R
import java.lang.Math as ColorUtils

class WebProgressBar : RelativeLayout {
	private var progress: Float = 0f
	private var width = 0;
	private var progressImage: ImageView? = null;

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
		initView()
	}

	fun initView() {
		val image = ImageView(context)
		image.scaleType = ImageView.ScaleType.FIT_XY
		this.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
		image.setImageResource(R.drawable.adsdk_web_progress)
		progressImage = image;
	}

	fun updateWidth() {
		val image = progressImage
		if (image != null) {
			val params = image.layoutParams
			if (params != null) {
				// Width is progress as a percent of the layout width. For example, 45 at a width
				// of 400px gives 180px. An unchanged width is not set again: setting the params
				// asks for another layout, and onLayout calls this on every pass.
				val newWidth = (progress / 100f * width).toInt()
				if (params.width == newWidth) return
				params.width = newWidth;
			}
			image.layoutParams = params
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		super.onLayout(changed, l, t, r, b)
		// Width is only known after layout. Until then, setProgress just stores the value and this
		// pass applies it.
		width = getWidth();
		updateWidth()
	}

	/**
	 * 设置进度
	 * @param value 进度值
	 */
	fun setProgress(value: Float) {
		// Clamped to 0..100, so the bar never exceeds the layout width.
		progress = ColorUtils.max(value, 0f);
		progress = ColorUtils.min(progress, 100f);
		if (this.width > 0) {
			updateWidth()
		}
	}
}
