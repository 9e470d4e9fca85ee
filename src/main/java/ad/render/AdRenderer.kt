/*
 * Contract turning one ad data item into an Android view.
 */
package ad.render

import android.app.Activity
import android.view.View
import app.util2.ImageInfo

interface AdRenderer<in DATA> {
    fun render(activity: Activity?, data: DATA, images: List<ImageInfo>?): View?
}
