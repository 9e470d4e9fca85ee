/*
 * Holds three named marker symbols for coroutine internals; the file-level suppressions let it use
 * the internal Symbol class of kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.internal

import kotlinx.coroutines.internal.Symbol

internal object CoroutineSentinels {
    @JvmField
    val NULL: Symbol = Symbol("NULL")
    @JvmField
    val UNINITIALIZED: Symbol = Symbol("UNINITIALIZED")
    @JvmField
    val DONE: Symbol = Symbol("DONE")
}
