package picker;

/**
 * One picker row: the label shown, its value and a type (1 marks a lunar leap month).
 */
public class PickerItem implements PickerValue {
    private final String label;
    private final int value;
    private final int type;

    public PickerItem(String label, int value) {
        this(label, value, 0);
    }

    public PickerItem(String label, int value, int type) {
        this.label = label;
        this.value = value;
        this.type = type;
    }

    @Override
    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return label;
    }
}
