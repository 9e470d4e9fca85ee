package app.model.flags

/**
 * Posted once the calendar's festival, festival detail and holiday data have been reloaded.
 */
class DbRefreshEvent
