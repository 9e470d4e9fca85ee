package com.evtelix.huangli.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object LaunchUtils {
    /** Starts the screen with the map's entries as extras (Int, Long, Boolean, String or other Serializable values). */
    fun start(context: Context, cls: Class<out Activity>, extras: Map<String, Any>?) {
        val intent = Intent(context, cls)
        extras?.forEach { (key, value) ->
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
