package analytics

import com.umeng.analytics.MobclickAgent

/** What the analytics stand-in was handed in this process: the names of one kind of record, in order. */
object RecordedEvents {

    fun of(kind: String): List<String> {
        val field = MobclickAgent::class.java.getDeclaredField("EVENTS").apply { isAccessible = true }
        val records = field.get(null) as List<*>
        // Each record reads "<elapsed ms> <kind> <name>".
        return synchronized(records) { records.toList() }
            .map { it.toString().split(" ", limit = 3) }
            .filter { it[1] == kind }
            .map { it[2] }
    }
}
