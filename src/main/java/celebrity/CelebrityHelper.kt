package celebrity

/**
 * Started by the home screen's MainHandler (message 8). Nothing in the program tells what celebrity
 * info is, where it comes from or who shows it, so there is nothing to load yet.
 */
object CelebrityHelper {
    fun loadCelebrityInfo() {
    }
}
