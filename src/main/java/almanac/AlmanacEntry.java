package almanac;

/**
 * One yi or ji act of a day on the term-meaning screen: the word, its meaning and its type, "yi" or
 * "ji".
 */
public class AlmanacEntry {
    private String word;
    private String explain;
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
