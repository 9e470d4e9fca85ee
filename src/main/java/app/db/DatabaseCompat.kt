/*
 * Stubs that report per-connection SQL execution as disabled and throw
 * UnsupportedOperationException when it is attempted.
 */
package app.db

import android.annotation.SuppressLint

import androidx.sqlite.db.SupportSQLiteDatabase

// Per-connection SQL execution is never supported.
fun SupportSQLiteDatabase?.isEnabled() = false

fun SupportSQLiteDatabase?.execSql(
    sql: String,
    @SuppressLint("ArrayReturn")
    params: Array<Any?>?
) {
    throw UnsupportedOperationException()
}
