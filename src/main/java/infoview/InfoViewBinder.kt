/*
 * Formats the small parts of a news-feed row: its images, title color, comment and play counts,
 * video length and how long ago the item was updated. The count, time and duration setters all go
 * through showText, which hides the view when there is nothing to show, so a zero count or missing
 * time collapses that field.
 */
package infoview

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.ImageLoader
import com.sdk.adsdk.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Fills the parts shared by the news-feed rows.
 */
object InfoViewBinder {
    private const val MINUTE = 60_000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /** The i-th url goes into the i-th image; an image without a url shows the placeholder. */
    fun loadImages(images: Array<out ImageView?>, urls: List<String>?) {
        images.forEachIndexed { i, image ->
            if (image != null) {
                // getOrNull gives null when the url list is null or shorter than the images, so
                // those images get the placeholder.
                ImageLoader.loadPlaceholder(image.context, urls?.getOrNull(i), image, R.color.info_image_placeholder)
            }
        }
    }

    fun setTitleClicked(title: TextView, clicked: Boolean) {
        title.setTextColor(if (clicked) Color.rgb(0x99, 0x99, 0x99) else Color.rgb(0x22, 0x22, 0x22))
    }

    fun setCommentCounts(view: TextView, count: Int) {
        showText(view, if (count > 0) count.toString() + "评论" else null)
    }

    /** "yyyy-MM-dd HH:mm:ss" shown as 刚刚, N分钟前, N小时前, N天前, else the date; other text as it is. */
    fun setUpdateTime(view: TextView, time: String?) {
        if (time.isNullOrBlank()) {
            showText(view, null)
            return
        }
        val millis = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time)?.time
        } catch (e: ParseException) {
            null
        }
        if (millis == null) {
            showText(view, time)
            return
        }
        // A future time gives a negative value here, which lands in the first branch and shows 刚刚;
        // 2.5 hours ago gives 9000000 / 3600000 = 2, shown as 2小时前.
        val ago = System.currentTimeMillis() - millis
        showText(view, when {
            ago < MINUTE -> "刚刚"
            ago < HOUR -> (ago / MINUTE).toString() + "分钟前"
            ago < DAY -> (ago / HOUR).toString() + "小时前"
            ago < 7 * DAY -> (ago / DAY).toString() + "天前"
            else -> time.substring(0, 10)
        })
    }

    /** Seconds as m:ss. */
    fun setDuration(view: TextView, seconds: Int) {
        // Minutes are not wrapped into hours: 125 shows 2:05 and 3700 shows 61:40.
        showText(view, if (seconds > 0) String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60) else null)
    }

    fun setPlayCounts(view: TextView, count: Int) {
        showText(view, when {
            count <= 0 -> null
            // 12345 becomes 1.2345 and shows 1.2万次播放; Locale.US keeps the decimal point a dot in
            // every device locale.
            count >= 10000 -> String.format(Locale.US, "%.1f万次播放", count / 10000f)
            else -> count.toString() + "次播放"
        })
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
