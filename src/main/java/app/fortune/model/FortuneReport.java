/*
 * Read-only fortune report: overall evaluation text, analysis title and index, plus SubGrade
 * values for love, work, health and money.
 */
package app.fortune.model;

import com.ralrazo.http.entity.tab.fortune.SubGrade;

public interface FortuneReport {

    String getFortuneTotalEvaluation();

    String getFortuneTotalAnalysisTitle();

    int getFortuneTotalIndex();

    SubGrade getFortuneLove();

    SubGrade getFortuneWork();

    SubGrade getFortuneHealth();

    SubGrade getFortuneMoney();

}
