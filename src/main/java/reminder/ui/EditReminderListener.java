package reminder.ui;

/**
 * Told by an edit view when its reminder has been handed over for saving.
 */
public interface EditReminderListener {
    void onEditFinished();
}
