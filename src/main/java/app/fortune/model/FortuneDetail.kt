package app.fortune.model

import com.ralrazo.http.entity.tab.fortune.FortuneAd
import com.ralrazo.http.entity.tab.fortune.SubGrade

/**
 * Fortune detail data: title, four sub-grades, an ad and two int values.
 */
class FortuneDetail {
    var title: String? = null
    var firstGrade: SubGrade? = null
    var secondGrade: SubGrade? = null
    var thirdGrade: SubGrade? = null
    var fourthGrade: SubGrade? = null

    var ad: FortuneAd? = null
    var score = 0
    var level = 0

    /** The non-null grades, in field order. */
    val grades: List<SubGrade>
        get() {
            // Built anew on each read. Null grades are skipped, so the size ranges from 0 to 4 and
            // an index need not match a field.
            val grades: MutableList<SubGrade> = ArrayList()
            firstGrade?.let { grades.add(it) }
            secondGrade?.let { grades.add(it) }
            thirdGrade?.let { grades.add(it) }
            fourthGrade?.let { grades.add(it) }
            return grades
        }
}
