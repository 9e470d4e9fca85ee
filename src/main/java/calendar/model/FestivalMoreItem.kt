package calendar.model

/**
 * The row under the festival card that opens the festival collection.
 */
class FestivalMoreItem
