/*
 * Screen for entering the user's name, gender and solar or lunar birth date, in one of two modes
 * chosen by launch extra. In mode 0 it opens the fortune feature. In mode 1 it edits saved data.
 * onCreate reads the mode and stored BirthInfo first, then wires views, then binds. This order
 * matters because binding fires the text and gender listeners, which write into userInfo and use
 * confirmView. In edit mode every change is compared with originalUserInfo to enable or disable
 * the confirm button. A successful save reloads that baseline.
 */
package com.ralrazo.home.fortune.activity;

import app.fortune.model.BirthInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.birthday.BirthdayReminder;
import app.fortune.FortuneTabHelper;
import app.navigation.ActivityNavigator;
import app.navigation.ThemeUtils;
import app.util2.ToastUtils;

import analytics.Analytics;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.home.view.HomeActivity;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import appbase.AppContextHolder;

import app.thread.ThreadUtils;


import java.util.HashMap;
import click.ClickCallback;
import click.ClickListenerWrapper;

public class UserInfoActivity extends BaseActivity implements ClickCallback {
    private static final String KEY_USER_INFO_TYPE = "key_user_info_type";

    /**
     * Baseline for edit mode. Confirm is enabled only while userInfo no longer matches it.
     */
    public BirthInfo originalUserInfo;
    public BirthInfo userInfo;
    /**
     * 0 opens the fortune feature and 1 edits saved data; launchOpenFortune and launchEdit pass
     * these values.
     */
    public int infoType = 0;

    public EditText nameEdit;
    public RadioGroup genderGroup;
    public TextView birthView;
    public TextView confirmView;

    public static void launchEdit(Context context) {
        launchWithType(context, 1);
    }

    public static void launchOpenFortune(Context context) {
        launchWithType(context, 0);
    }

    public static void launchWithType(Context context, int infoType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_USER_INFO_TYPE, infoType);
        ActivityNavigator.startActivity(context, UserInfoActivity.class, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // loadUserInfo must run before setupListeners, which reads infoType to decide on the touch
        // listener. setupListeners must run before bindUserInfo, whose setText and check calls
        // reach updateConfirmEnabled through the listeners and need confirmView.
        setupTitleBar(findViewById(R.id.activity_title_bar));
        loadUserInfo(getIntent());
        setupListeners();
        bindUserInfo();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupListeners() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClicked);
        nameEdit = findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userInfo != null) {
                    // Stores the trimmed text, so a name of only spaces is saved as empty text.
                    userInfo.setName(s.toString().trim());
                    updateConfirmEnabled();
                }
            }
        });
        RadioButton rbMale = findViewById(R.id.rb_male);
        rbMale.setCompoundDrawablesRelativeWithIntrinsicBounds(ThemeUtils.genderRadioSelector(), null, null, null);
        RadioButton rbFemale = findViewById(R.id.rb_female);
        rbFemale.setCompoundDrawablesRelativeWithIntrinsicBounds(ThemeUtils.genderRadioSelector(), null, null, null);
        genderGroup = findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(this::onGenderChecked);
        birthView = findViewById(R.id.tv_user_birth);
        birthView.setOnClickListener(new ClickListenerWrapper(this));
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(this));

        // Edit mode hides the name cursor during binding, and this listener brings it back on
        // touch.
        if (infoType == 1) {
            nameEdit.setOnTouchListener(this::onNameTouched);
        }
    }

    private boolean onNameTouched(View view, MotionEvent motionEvent) {
        nameEdit.setCursorVisible(true);
        // Returning false lets the EditText still handle the touch normally, so focus and cursor
        // placement keep working.
        return false;
    }

    private void onGenderChecked(RadioGroup group, int checkedId) {
        if (userInfo != null) {
            // Any checked id other than the male button is stored as female.
            userInfo.setGender(checkedId == R.id.rb_male?"male":"female");
            updateConfirmEnabled();
        }
    }

    public final void updateConfirmEnabled() {
        if (infoType == 1) {
            // Open mode never changes the button's enabled state here.
            confirmView.setEnabled(!userInfo.matches(originalUserInfo));
        }
    }

    public final void bindUserInfo() {
        setTextAndSelection(nameEdit, userInfo.getName());
        // Any stored gender other than "male", including none, checks the female button.
        genderGroup.check("male".equals(userInfo.getGender())?R.id.rb_male:R.id.rb_female);

        if (infoType == 0) {
            bindSettingBirth();
            confirmView.setText(R.string.open_fortune);
        } else {
            nameEdit.setCursorVisible(false);
            bindUserBirth();
            confirmView.setText(R.string.save);
            // The cache is refreshed only when a name is already stored.
            if (userInfo.hasName()) {
                FortuneTabHelper.refreshCache();
            }
        }
    }

    public final void loadUserInfo(Intent intent) {
        if (intent != null) {
            infoType = intent.getIntExtra(KEY_USER_INFO_TYPE, 0);
        }
        userInfo = BirthdayReminder.INSTANCE.loadUserInfo();
        // Loaded by its own call rather than assigned from userInfo, since edits to userInfo are
        // compared against it. When nothing is stored, both fields start as fresh BirthInfo
        // objects.
        originalUserInfo = BirthdayReminder.INSTANCE.loadUserInfo();
        if (userInfo == null) {
            userInfo = new BirthInfo();
            originalUserInfo = new BirthInfo();
        }
    }

    public final void setTextAndSelection(EditText target, String text) {
        // Puts the cursor after the last character, or at 0 for null text. Any exception from
        // setting text or selection is ignored.
        try {
            target.setText(text);
            target.setSelection(text == null ? 0 : text.length());
        } catch (Exception e) {
        }
    }

    @Override
    @SuppressWarnings("NonConstantResourceId")
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_user_birth:
                // Hides the keyboard so it does not cover the date picker.
                ActivityNavigator.hideSoftInput(this, nameEdit);
                showDatePicker();
                break;
            case R.id.tv_confirm:
                if (infoType == 0) {
                    openFortune();
                } else {
                    saveUserInfo();
                }
                break;
        }
    }

    public final void showDatePicker() {
        SolarLunarDatePicker datePicker = new SolarLunarDatePicker(this, SolarLunarDatePicker.PickerMode.YEAR_MONTH_DAY);
        datePicker.setListener(new SolarLunarDatePicker.DatePickerListener() {
            @Override
            public void onConfirm(SolarLunarDatePicker.SelectedDate selectedDate) {
                if (userInfo != null) {
                    userInfo.setYear(selectedDate.year);
                    // The picker's months are zero-based and BirthInfo's are one-based. Picker
                    // month 0 is stored as 1, and setDate below subtracts 1 to convert back.
                    userInfo.setMonth(selectedDate.month + 1);
                    userInfo.setDay(selectedDate.day);
                    userInfo.setLunar(selectedDate.calType == SolarLunarDatePicker.CalendarType.LUNAR);
                    updateConfirmEnabled();
                    // The edit-mode style is applied after any date pick, in either mode.
                    bindUserBirth();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        datePicker.setDate(userInfo.getYear(), userInfo.getMonth() - 1, userInfo.getDay());
        datePicker.show();
    }

    public final void openFortune() {
        // Without a name, nothing is saved and the screen stays open.
        if (!userInfo.hasName()) {
            ToastUtils.show(R.string.user_name_invalid);
            return;
        }
        sendBroadcast(new Intent("com.evtelix.calendar.action.fetch_fortune"));
        Analytics.onEvent("userinfo_open_fortune");
        BirthdayReminder.INSTANCE.saveUserInfo(userInfo);
        HomeActivity.startWithParams(this, 3, null, null, null);
        // Finishes 100 ms after starting the home screen, unless the activity is already
        // finishing.
        ThreadUtils.postDelayed(this::finishIfNotFinishing, 100L);
    }

    private void finishIfNotFinishing() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Open-mode style of the birth row, gray4 text with the setting arrow. bindUserBirth uses
     * gray1 with the user-info arrow.
     */
    public final void bindSettingBirth() {
        if (userInfo == null) {
            return;
        }
        birthView.setTextColor(getResources().getColor(R.color.text_gray4));
        birthView.setText(userInfo.getFullDateText());
        birthView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.setting_arrow), null);
    }

    public final void bindUserBirth() {
        if (userInfo == null) {
            return;
        }
        birthView.setTextColor(getResources().getColor(R.color.text_gray1));
        birthView.setText(userInfo.getFullDateText());
        birthView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.user_info_arrow), null);
    }

    public final void saveUserInfo() {
        if (userInfo == null || originalUserInfo == null) {
            return;
        }
        if (!userInfo.hasName()) {
            ToastUtils.show(R.string.user_name_invalid);
            return;
        }
        // Nothing is saved when the data still matches the baseline.
        if (userInfo.matches(originalUserInfo)) {
            return;
        }
        // A fortune fetch starts only when userInfo is not equal to the baseline. The matches
        // check above and this equals check are separate tests.
        if (!userInfo.equals(originalUserInfo)) {
            FortuneTabHelper.fetchFortune(userInfo, null);
        }
        BirthdayReminder.INSTANCE.saveUserInfo(userInfo);

        if (infoType == 1) {
            ToastUtils.show(R.string.save_success);
        }
        confirmView.setEnabled(false);
        // Reloading the baseline makes later edits compare against what was just saved, which
        // keeps confirm disabled until the next change.
        originalUserInfo = BirthdayReminder.INSTANCE.loadUserInfo();
    }
}
