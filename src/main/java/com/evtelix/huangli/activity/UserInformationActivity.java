/*
 * Edits the user's name, gender and birthday in one of two modes taken from the
 * "userInformation_type" extra: 0 enables personal fortune and 1 edits and saves. loadProfile
 * calls ProfileStore.load twice: profile receives the listeners' edits and savedProfile is the
 * baseline, and in mode 1 the confirm button is enabled only while they differ. Confirm either
 * saves, uploads through ProfileSync and reloads the baseline, or saves, broadcasts a fortune
 * refresh, opens HomeActivity and finishes. onCreate loads the profile before findViews,
 * bindListeners and refreshUi because they read it.
 */
package com.evtelix.huangli.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import analytics.Analytics;
import common.base.task.TaskRunner;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.home.HomeActivity;
import com.evtelix.huangli.manager.ProfileStore;
import com.evtelix.huangli.manager.ProfileSync;
import com.evtelix.huangli.model.UserInfo;
import com.evtelix.huangli.utils.MaxLengthFilter;
import com.evtelix.huangli.view.DateSelectDialog;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.huangli.view.TabSelectorView;

import java.util.Arrays;
import java.util.HashMap;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.ToastUtils;
import app.navigation.ActivityNavigator;
import app.ui.DateUtils2;

/**
 * 个人资料设置
 */
public class UserInformationActivity extends BaseActivity implements ClickCallback {
    /**
     * Extra key shared by startWithType and loadProfile.
     */
    private static final String TYPE = "userInformation_type";
    private TextView birthdayView; // 生日选择控件
    private TextView confirmView; // 确定按钮
    private EditText nameEdit; // 姓名控件
    private TabSelectorView genderSelector;
    private SimpleTitleBar titleBar;
    private TextView contactView;

    /**
     * Updated by the name, gender and birthday listeners and compared with savedProfile through
     * contentEquals.
     */
    private UserInfo profile; // 当前用户设置的值
    private UserInfo savedProfile; // 已经保存过的值

    /**
     * 页面type，0为开启个人运势，1为编辑并保存个人信息
     */
    private int type = 0;

    /**
     * Opens the page with type 1, the edit-and-save mode.
     */
    public static void start(Context context) {
        startWithType(context, 1);
    }

    private static void startWithType(Context context, int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TYPE, type);
        DateUtils2.startActivity(context, UserInformationActivity.class, map);
    }

    /**
     * Without an intent, type stays 0. If nothing is stored, both profile and savedProfile become
     * new UserInfo objects so later code never sees null.
     */
    private void loadProfile(Intent intent) {
        if (intent != null) {
            type = intent.getIntExtra(TYPE, 0);
        }

        profile = ProfileStore.load(this);
        savedProfile = ProfileStore.load(this);

        if (profile == null) {
            profile = new UserInfo();
            savedProfile = new UserInfo();
        }
    }

    // 设置文字并把光标移到末尾，出现异常时忽略
    private void setTextSafely(EditText edit, String text) {
        try {
            edit.setText(text);
            // A null text puts the cursor at 0; otherwise it goes at the end of the text.
            edit.setSelection(text == null ? 0 : text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startForEdit(Context context) {
        startWithType(context, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // 返回事件
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(view -> finish());

        // 姓名输入的长度限制及监听
        nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(8)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (profile == null) {
                    return;
                }

                profile.setName(s.toString().trim());
                updateConfirmEnabled();
            }
        });

        // 对性别选择点击的监听
        genderSelector.setOnTabSelectedListener(position -> {
            if (profile == null) {
                return;
            }
            profile.setGender(position == 1 ? "female" :
                    "male");

            updateConfirmEnabled();
        });

        // 出身日期选择
        birthdayView.setOnClickListener(new ClickListenerWrapper(this));

        // 确定
        confirmView.setOnClickListener(new ClickListenerWrapper(this));

        // In type 1, refreshUi hides the cursor and the first touch shows it; returning false lets
        // the EditText still handle the touch.
        if (type == 1) {
            // 触摸输入框时才显示光标
            nameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    nameEdit.setCursorVisible(true);
                    return false;
                }
            });
        }
    }

    /**
     * Only type 1 toggles the button; in type 0 it keeps its default state.
     */
    private void updateConfirmEnabled() {
        if (type == 1) {
            confirmView.setEnabled(!profile.contentEquals(savedProfile));
        }
    }

    /**
     * The unset style uses gray text and a gray arrow, while showBirthday uses black ones.
     */
    private void showBirthdayUnset() {
        birthdayView.setTextColor(getResources().getColor(R.color.text_gray4));
        birthdayView.setText(profile.getBirthdayText());
        birthdayView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                null, getDrawable(R.drawable.user_birthday_right_arrow_gray),
                null);
    }

    private void refreshUi() {
        // 姓名
        String name = profile.getName();
        setTextSafely(nameEdit, name);

        // 性别
        genderSelector.setTabArray(Arrays.asList(new String[]{getString(R.string.user_male), getString(R.string.user_female)}));
        genderSelector.setCurrentPosition(
                "female".equals(profile.getGender()) ? 1 : 0);

        // 设置标题栏文字
        titleBar.setTitleText(getString(R.string.user_personal_information));
        if (type == 0) { // 开启个人运势
            showBirthdayUnset();
            contactView.setVisibility(View.GONE);
            confirmView.setText(R.string.user_start_personal_fortune);
            // The keyboard is shown after a 300 ms delay on the main thread.
            TaskRunner.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.showKeyboard(UserInformationActivity.this, nameEdit);
                }
            }, 300);
        } else { // 编辑并保存个人信息
            showBirthday();
            contactView.setVisibility(View.VISIBLE);
            confirmView.setText(R.string.calendar_save);
            // Syncing happens only for a profile that passes isValid.
            if (profile.isValid()) { // 已有用户信息时进行同步
                ProfileSync.sync(this);
            }
            nameEdit.setCursorVisible(false);
        }
    }

    private void findViews() {
        titleBar = findViewById(R.id.activity_title_bar);
        nameEdit = findViewById(R.id.user_information_name_edit_view);
        genderSelector = findViewById(R.id.user_information_gender_selector);
        birthdayView = findViewById(R.id.user_information_birthday_choose);
        confirmView = findViewById(R.id.user_information_confirm_view);
        contactView = findViewById(R.id.user_information_contact_view);
        contactView.setText(Html.fromHtml(getString(R.string.user_information_contact)));
    }

    private void showBirthday() {
        if (profile == null) {
            return;
        }

        // 生日选择
        birthdayView.setTextColor(getResources().getColor(R.color.text_gray1));
        birthdayView.setText(profile.getBirthdayText());
        birthdayView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                null, getDrawable(R.drawable.user_birthday_right_arrow_black),
                null);
    }

    /**
     * An invalid name shows a toast, and an unchanged profile returns without saving. When equals
     * also reports a difference, the profile is uploaded; in every remaining case it is saved
     * locally and the baseline reloaded.
     */
    private void saveProfile() {
        if (profile == null || savedProfile == null) {
            return;
        }

        if (!profile.isValid()) {
            ToastUtils.show(R.string.user_name_invalid);
            return;
        }

        if (profile.contentEquals(savedProfile)) { // 信息未变化
            return;
        }

        if (!profile.equals(savedProfile)) { // 用户对信息做了修改，则同步修改
            ProfileSync.upload(this, profile, true, false, false, null);
        }

        ProfileStore.save(this, profile);

        if (type == 1) {
            ToastUtils.show(R.string.user_save_success);
        }
        confirmView.setEnabled(false); // 保存后按钮置灰
        // Reloading the baseline makes later contentEquals checks compare against what was just
        // stored, keeping the button disabled until the next edit.
        savedProfile = ProfileStore.load(this);
    }


    private void pickBirthday() {
        DateSelectDialog dateSelectDialog = new DateSelectDialog(this,
                DateSelectDialog.PickerMode.YEAR_MONTH_DAY);

        dateSelectDialog.setOnDatePickerListener(new DateSelectDialog.DatePickerListener() {
            @Override
            public void onCancel(DateSelectDialog dialog) {

            }

            @Override
            public void onDateSelected(DateSelectDialog dialog, DateSelectDialog.PickedDate value) {
                if (profile == null) {
                    return;
                }

                // The dialog's month is zero-based while the profile stores it one-based. Example:
                // picker month 0 is stored as 1.
                profile.setBirthYear(value.getYear());
                profile.setBirthMonth(value.getMonth() + 1);
                profile.setBirthDay(value.getDay());

                profile.setLunar(
                        value.getCalendarType() == DateSelectDialog.CalendarType.LUNAR);

                updateConfirmEnabled();
                showBirthday();
            }

            @Override
            public void onDismiss(DateSelectDialog dialog) {
            }
        });

        int birthYear = profile.getBirthYear();
        // The stored one-based month is converted back to zero-based for the dialog.
        dateSelectDialog.setSelectedDate(birthYear, profile.getBirthMonth() - 1, profile.getBirthDay());

        dateSelectDialog.show();

    }

    /**
     * An invalid name stops with a toast. Otherwise the refresh broadcast and analytics event are
     * sent, the profile is saved and HomeActivity opens, and this page finishes 100 ms later
     * unless it is already finishing.
     */
    private void enableFortune() {
        if (!profile.isValid()) {
            ToastUtils.show(R.string.user_name_invalid);
            return;
        }

        // 通知刷新运势
        sendBroadcast(new Intent("com.evtelix.calendar.action.refresh_fortune"));
        Analytics.onEvent("userinfo_open_fortune");
        // 保存并去运势主页
        ProfileStore.save(this, profile);
        HomeActivity.launch(this, 3, null, null, null);

        TaskRunner.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    UserInformationActivity.this.finish();
                }
            }
        }, 100);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Confirm branches on type; the birthday row hides the keyboard before opening the picker.
        switch (v.getId()) {
            case R.id.user_information_confirm_view:
                if (type == 0) {
                    enableFortune();
                } else {
                    saveProfile();
                }
                break;
            case R.id.user_information_birthday_choose:
                ActivityNavigator.hideKeyboard(this, nameEdit);
                pickBirthday();
                break;
            default:
                break;
        }
    }

    /**
     * The profile must be loaded before findViews, bindListeners and refreshUi, which read profile
     * and type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);

        initStatusBar();

        setClipPaddingView(findViewById(R.id.activity_title_bar));

        loadProfile(getIntent());

        findViews();

        bindListeners();

        refreshUi();
    }
}
