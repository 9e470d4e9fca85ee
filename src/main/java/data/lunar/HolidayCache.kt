package data.lunar

import com.ralrazo.http.entity.tab.CalendarTabEntity

/**
 * The festival images of the calendar tab's festival card, by festival id, as the last tab data
 * gave them.
 */
object HolidayCache {
    @Volatile
    private var images: Map<Int, CalendarTabEntity.FestivalImage> = emptyMap()

    fun setFestivalImages(list: List<CalendarTabEntity.FestivalImage?>?) {
        images = list?.filterNotNull()?.associateBy { it.id } ?: emptyMap()
    }

    fun getFestivalImage(id: Int): CalendarTabEntity.FestivalImage? = images[id]
}
