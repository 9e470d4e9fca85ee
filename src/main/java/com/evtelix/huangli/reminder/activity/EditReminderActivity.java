/*
 * Shows one stored reminder, looked up by the id in the launching intent, inside the editor view
 * that matches its type, and offers deletion. onCreate and onNewIntent both reload mReminder from
 * the intent and rebuild the content through refreshContent. refreshContent returns early unless
 * initViews has already found the delete button and the container. The editor closes the screen
 * through onEditFinished, and a confirmed delete goes through ReminderHelper.deleteReminder before
 * closing.
 */
package com.evtelix.huangli.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evtelix.calendar.R;
import com.evtelix.huangli.reminder.helper.ReminderHelper;
import com.evtelix.huangli.reminder.view.EditAnniversaryView;
import com.evtelix.huangli.reminder.view.EditBirthdayView;
import com.evtelix.huangli.reminder.view.EditReminderListener;
import com.evtelix.huangli.reminder.view.EditScheduleView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.oq;
import com.umeng.umzid.pro.qr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;

import java.util.HashMap;
import java.util.Map;
import app.util2.ToastUtils;

public class EditReminderActivity extends xh implements EditReminderListener {

    private SimpleTitleBar mTitleBar;
    private View mDeleteButton;
    private ViewGroup mContainer;
    /**
     * Stays null, or keeps the previously loaded reminder, when the intent carries no positive id.
     */
    private oq mReminder;

    /**
     * A null context is ignored. Otherwise the id travels as the key_reminder_id extra through
     * mr.a.
     */
    public static void start(Context context, long reminderId) {
        if (null == context) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("key_reminder_id", reminderId);
        mr.a(context, EditReminderActivity.class, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reminder);
        a(findViewById(R.id.activity_title_bar));

        Intent intent = getIntent();
        loadReminderFromIntent(intent);

        initViews();
        refreshContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadReminderFromIntent(intent);
        refreshContent();
    }

    @Override
    public void onEditFinished() {
        finish();
    }

    private void loadReminderFromIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        // The -1 default and the > 0 check mean a missing or zero id leaves mReminder untouched.
        // As a result, onNewIntent without an id keeps showing the earlier reminder.
        long reminderId = intent.getLongExtra("key_reminder_id", -1);
        if (reminderId > 0) {
            mReminder = ReminderHelper.getReminder(this, reminderId);
        }
    }

    private void initViews() {
        mTitleBar = findViewById(R.id.activity_title_bar);
        mTitleBar.setOnBackClickListener(view -> finish());

        mDeleteButton = findViewById(R.id.iv_delete);
        mDeleteButton.setOnClickListener(new vr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog opens when nothing is loaded or when mReminder.s() is true.
                // refreshContent hides the button under the same condition.
                if (null == mReminder || mReminder.s()) {
                    return;
                }

                final qr dialog = new qr(EditReminderActivity.this);
                dialog.a(jg.c().getString(R.string.reminder_delete_desc));
                dialog.a(Gravity.CENTER);
                // On confirmation the screen closes whether or not the delete succeeded. The toast
                // appears only when deleteReminder returns true.
                dialog.a(confirmedDialog -> {
                    if (ReminderHelper.deleteReminder(EditReminderActivity.this, mReminder.f())) {
                        ToastUtils.show(R.string.reminder_deleted);
                    }
                    finish();
                });
                dialog.b();
            }
        }));

        mContainer = findViewById(R.id.fl_container);
    }

    private void refreshContent() {
        if (null == mDeleteButton || null == mContainer) {
            return;
        }

        if (null != mReminder && !mReminder.s()) {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }

        // Old content is removed first, so repeated calls from onNewIntent leave a single editor
        // in the container.
        mContainer.removeAllViews();
        View contentView = null;
        // A null reminder is treated as type 0 and falls through to the schedule editor, which is
        // then built with a null reminder.
        int type = null == mReminder ? 0 : mReminder.p();
        switch (type) {
            case 2: {
                mTitleBar.setTitleText(jg.c().getString(R.string.reminder_anniversary));
                contentView = new EditAnniversaryView(this, mReminder);
                break;
            }
            // Types 1 and 1001 both use the birthday editor, type 2 uses the anniversary editor,
            // and every other type uses the schedule editor.
            case 1:
            case 1001: {
                mTitleBar.setTitleText(jg.c().getString(R.string.reminder_birthday));
                contentView = new EditBirthdayView(this, mReminder);
                break;
            }
            default: {
                mTitleBar.setTitleText(jg.c().getString(R.string.reminder_schedule));
                contentView = new EditScheduleView(this, mReminder);
                break;
            }
        }

        mContainer.addView(contentView);
    }
}
