/*
 * Detects particular ROMs by looking for marker keys in the system build.prop file; isFlymeRom
 * also checks Build.DISPLAY for the text flyme.
 */
package app.ui

import android.os.Build
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.Properties
import util.io.IoUtils

/**
 * 安卓Rom工具类
 */
fun isFlymeRom(): Boolean {
    val props = arrayOf("persist.sys.use.flyme.icon", "ro.meizu.setupwizard.flyme", "ro.flyme.published")
    if (hasBuildProp(*props)) return true
    val model = Build.DISPLAY
    return model?.lowercase(Locale.getDefault())?.contains("flyme") ?: false
}

fun isMiuiRom(): Boolean {
    return hasBuildProp("ro.miui.ui.version.code", "ro.miui.ui.version.name", "ro.miui.internal.storage")
}

fun hasBuildProp(vararg props: String): Boolean {
    // No keys means no match, and the file is not opened.
    if (props.isEmpty()) return false
    var fis: FileInputStream? = null
    // Any failure to open or parse the file, such as missing read access, is swallowed and
    // reported as false; the stream is closed on both the early return and the normal exit.
    try {
        fis = FileInputStream(File(Environment.getRootDirectory(), "build.prop"))
        val prop = Properties()
        prop.load(fis)
        for (key in props) {
            if (prop.getProperty(key, null) != null) {
                IoUtils.closeQuietly(fis)
                return true
            }
        }
    } catch (e: Throwable) {
    }
    IoUtils.closeQuietly(fis)
    return false
}
