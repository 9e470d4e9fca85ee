package almanac;

/**
 * One card of the term-meaning screen (clash, five elements, lunar mansion, ...): its title and what
 * the term is, the day's word with its meaning and, for some cards, a second word with its own.
 */
public class AlmanacCard {
    private String title;
    private String desc;
    private String word;
    private String explain;
    private String secondWord;
    private String secondExplain;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getSecondWord() {
        return secondWord;
    }

    public void setSecondWord(String secondWord) {
        this.secondWord = secondWord;
    }

    public String getSecondExplain() {
        return secondExplain;
    }

    public void setSecondExplain(String secondExplain) {
        this.secondExplain = secondExplain;
    }
}
