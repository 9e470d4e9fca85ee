package picker;

/**
 * The number a picker row stands for.
 */
public interface PickerValue {
    int getValue();
}
