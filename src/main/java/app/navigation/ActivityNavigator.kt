/*
 * Every activity start ends in launch. The intent is built either from a map, whose values
 * putExtra adds by their runtime type, or from a Bundle copied whole. Service starts go through
 * startService, and the keyboard and clipboard helpers ask the matching system service. Each
 * helper returns quietly when an argument or service is missing. The object keeps no state, so
 * calls need no order, and the caller never learns that a start failed.
 */
package app.navigation

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.lifecycle.ActivityLifecycleHelper
import appbase.AppContextHolder
import java.io.Serializable

/**
 * Starts screens and services, with extras taken from a map by each value's type, and shows or
 * hides the soft keyboard. A screen started from a context that is no activity gets a new task.
 * start, startActivity, navigate, navigateTo, openActivity, startWithParams and navigateWithParams
 * are one start under the names the callers use.
 */
object ActivityNavigator {

    /**
     * JvmOverloads also gives Java callers a two-argument form. Null or empty extras start the
     * screen with none, and a null context starts nothing.
     */
    @JvmStatic
    @JvmOverloads
    fun start(context: Context?, clazz: Class<*>, extras: Map<String, Any?>? = null) {
        if (context == null) return
        val intent = Intent(context, clazz)
        extras?.forEach { (key, value) -> putExtra(intent, key, value) }
        launch(context, intent)
    }

    @JvmStatic
    fun start(context: Context?, clazz: Class<*>, extras: Bundle?) {
        if (context == null) return
        val intent = Intent(context, clazz)
        if (extras != null) intent.putExtras(extras)
        launch(context, intent)
    }

    @JvmStatic
    @JvmOverloads
    fun startActivity(context: Context?, clazz: Class<*>, extras: Map<String, Any?>? = null) = start(context, clazz, extras)

    @JvmStatic
    @JvmOverloads
    fun navigate(context: Context?, clazz: Class<*>, extras: Map<String, Any?>? = null) = start(context, clazz, extras)

    @JvmStatic
    @JvmOverloads
    fun navigateTo(context: Context?, clazz: Class<*>, extras: Map<String, Any?>? = null) = start(context, clazz, extras)

    @JvmStatic
    @JvmOverloads
    fun openActivity(context: Context?, clazz: Class<*>, extras: Map<String, Any?>? = null) = start(context, clazz, extras)

    @JvmStatic
    fun startWithParams(context: Context?, clazz: Class<*>, extras: Map<String, Any?>?) = start(context, clazz, extras)

    @JvmStatic
    fun navigateWithParams(context: Context?, clazz: Class<*>, extras: Map<String, Any?>?) = start(context, clazz, extras)

    private fun launch(context: Context, intent: Intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws. Application and service contexts get the flag
        // here.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // The order of cases matters. Bundle is tested before Parcelable because a Bundle is one,
        // and Parcelable before Serializable so a type that is both is added as Parcelable. A type
        // with no case of its own, such as Short, falls to Serializable, so a Short 5 read with
        // getIntExtra gives the default. A value that is not Serializable is added as its
        // toString, and a null value adds no key.
        when (value) {
            null -> Unit
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value.toString())
        }
    }

    /** Whether a screen of the class is alive, as the app's lifecycle helper has seen it. */
    @JvmStatic
    fun isActivityAlive(context: Context?, clazz: Class<out Activity>): Boolean =
        ActivityLifecycleHelper.isAlive(clazz)

    @JvmStatic
    fun startService(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        // From API 26, startService throws IllegalStateException while the app is in the
        // background. That exception, like any other here, is caught and the start is dropped.
        try {
            context.startService(intent)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun startIntentService(context: Context?, intent: Intent?) = startService(context, intent)

    @JvmStatic
    fun startComponentService(context: Context?, component: ComponentName?) {
        if (component != null) startService(context, Intent().setComponent(component))
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context?, className: String?): Boolean {
        // A null context, or a system service that is not an ActivityManager, gives false.
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return try {
            // Full class names are compared exactly, so a null or simple name matches nothing.
            // From API 26 the list holds only this app's own services.
            am.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
        } catch (e: Exception) {
            false
        }
    }

    /** The system page of this app's settings, where the user turns on notifications. */
    @JvmStatic
    fun openAppSettings(context: Context?) {
        if (context == null) return
        // Builds the uri package:<this package>, which the details page needs to open this app's
        // entry.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        launch(context, intent)
    }

    @JvmStatic
    fun showSoftInput(context: Context?, view: View?) {
        if (context == null || view == null) return
        // Focus is requested first because the input method shows only for the focused view.
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(context: Context?, view: View?) {
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Flags 0 hides the keyboard whether it was shown explicitly or implicitly. A view that is
        // not attached has a null token, and nothing is hidden.
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) = hideSoftInput(context, view)

    @JvmStatic
    fun hideSoftKeyboard(context: Context?, view: View?) = hideSoftInput(context, view)

    @JvmStatic
    fun copyText(text: CharSequence?) {
        // Uses the app-wide context, so it works without a screen. Null text copies an empty
        // string under the label "text".
        val context = AppContextHolder.getContext() ?: return
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun copyToClipboard(text: CharSequence?) = copyText(text)
}
