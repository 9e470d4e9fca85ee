/*
 * Shows a notice card row for either a reminder or a server notice, and for some notices a
 * countdown in minutes. setNoticeData resets the row and then binds by type. A notice in status 4
 * with at most two hours left starts startCountdown, which first runs an hourly timer down to the
 * last hour and then a per-minute timer. When time runs out, the time text is cleared and
 * NoticeChangeEvent(false) is posted on EventBus. Detaching cancels the timer and marks the row
 * unbound, and attaching binds the same data again, so the countdown restarts from the notice's
 * current remaining time.
 */
package com.ralrazo.home.calendar.view.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.ralrazo.http.entity.NoticeItem;
import com.evtelix.calendar.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import kotlin.text.StringsKt;
import lib.base.thread.MainHandler;
import lib.calendar.event.NoticeChangeEvent;
import lib.calendar.home.card.notice.listener.NoticeClickListener;
import lib.calendar.home.card.notice.listener.ReminderClickListener;
import lib.calendar.reminder.model.ReminderEntity;
import lib.util.common.DensityUtil;
import click.ClickListenerWrapper;

/**
 * 通知卡片条目：展示提醒事项，或带倒计时的通知
 */
public final class CardNoticeItemView extends LinearLayout {

  public final SimpleDateFormat timeFormat;
  public final ImageView iconView;
  public final TextView contentView;
  public final TextView buttonView;
  public final TextView timeView;
  public final ImageView arrowView;
  public final View dividerView;

  /**
   * Shown as either a ReminderEntity or a NoticeItem; any other value only gets the reset views.
   */
  @Nullable
  public Object noticeData;
  /**
   * False until the first bind and again after detach, so the next setNoticeData rebinds even when
   * the data is equal.
   */
  public boolean dataBound;
  public int remainTime;
  /**
   * True while the first timer is only counting down to the one-hour mark.
   */
  public boolean isHourPhase;

  @Nullable
  public CountDownTimer countDownTimer;

  public CardNoticeItemView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CardNoticeItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    inflate(context, R.layout.item_card_notice, this);
    setLayoutParams(new LayoutParams(-1, -2));
    setOrientation(LinearLayout.VERTICAL);
    View view = findViewById(R.id.iv_icon);
    iconView = (ImageView) view;
    view = findViewById(R.id.tv_content);
    contentView = (TextView) view;
    view = findViewById(R.id.tv_btn);
    buttonView = (TextView) view;
    view = findViewById(R.id.tv_time);
    timeView = (TextView) view;
    view = findViewById(R.id.iv_arrow_right);
    arrowView = (ImageView) view;
    view = findViewById(R.id.view_divider2);
    dividerView = view;
  }

  public final void setNoticeData(@Nullable Object noticeData) {
    // Skips all work when equal data (by equals) is already bound, so repeated calls don't restart
    // the countdown.
    if (!this.dataBound || !Objects.equals(this.noticeData, noticeData)) {
      this.noticeData = noticeData;
      this.dataBound = true;

      // Resets to a plain row first, so an earlier notice's timer, button or arrow never carries
      // over.
      this.cancelTimer();
      this.timeView.setVisibility(View.GONE);
      this.buttonView.setVisibility(View.GONE);
      this.arrowView.setVisibility(View.GONE);

      if (noticeData instanceof ReminderEntity) {
        final ReminderEntity reminder = (ReminderEntity) noticeData;

        // Glide failures are swallowed so the rest of the reminder still binds.
        try {
          Glide
              .with(this.getContext())
              .load(R.drawable.card_notice_reminder)
              .into(this.iconView);
        } catch (Throwable e) {

        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getRemindTime());
        String time = this.timeFormat.format(calendar.getTime());
        // Types 1 and 1001 add 生日 after the name and type 2 adds 纪念日; for example, a type 2
        // reminder at 08:30 reads "08:30 <name>纪念日".
        contentView.setText((reminder.getType() != 1 && reminder.getType() != 1001
            ? (reminder.getType() == 2 ? (time + ' ' + reminder.name + "纪念日")
                : (time + ' ' + reminder.name)) : (time + ' ' + reminder.name + "生日")));
        this.setOnClickListener(new ClickListenerWrapper(new ReminderClickListener(this, reminder)));
        this.arrowView.setVisibility(View.VISIBLE);
      } else if (noticeData instanceof NoticeItem) {
        NoticeItem noticeItem = (NoticeItem) noticeData;

        DensityUtil
            .loadImage(this.getContext(), noticeItem.getIcon(), this.iconView,
                null);
        this.contentView.setText(noticeItem.getMessage());
        String buttonText = noticeItem.getButtonText();
        // The button stays hidden when the label is null or blank.
        if (buttonText != null && !StringsKt.isBlank(buttonText)) {
          this.buttonView.setText(noticeItem.getButtonText());
          this.buttonView.setVisibility(View.VISIBLE);
        }
        // The server's seconds minus the whole seconds elapsed since the item's init time on the
        // elapsed clock: 5000 with 200,000 ms gone gives 4800.
        this.remainTime = noticeItem.getRemainTime() - (int) ((SystemClock.elapsedRealtime() - noticeItem.getMInitTimeInMillis()) / 1000L);
        if (noticeItem.getStatus() == 4 && this.remainTime <= 7200) {
          this.startCountdown(noticeItem);
        }

        this.setOnClickListener(new ClickListenerWrapper(new NoticeClickListener(this, noticeItem)));
      }
    }

  }

  public final void cancelTimer() {
    CountDownTimer timer = this.countDownTimer;
    if (timer != null) {
      timer.cancel();
    }

    this.countDownTimer = null;
  }

  /**
   * Returns an empty string for more than 7200 s or for 0 and below, and 2小时 for 3601 to 7200 s.
   * Otherwise it gives whole minutes rounded up, so 61 s gives 2分钟 and 60 s gives 1分钟.
   */
  public final String formatRemainTime(int seconds) {
    String result = "";
    if (seconds <= 7200) {
      if (seconds > 3600) {
        result = "2小时";
      } else if (seconds > 0) {
        result = (int) Math.ceil((double) seconds / 60.0D) + "分钟";
      }
    }

    return (String) result;
  }

  public final void startCountdown(final NoticeItem item) {
    int seconds = this.remainTime;
    // Already expired: clears the text and posts the change event at once, with no timer.
    if (seconds <= 0) {

      this.timeView.setText("");
      EventBus.getDefault().post(new NoticeChangeEvent(false));
    } else if (seconds <= 7200) {
      this.timeView.setText(this.formatRemainTime(seconds));
      this.timeView.setVisibility(View.VISIBLE);
      this.cancelTimer();
      long tickInterval = 60000L;
      long totalTime = seconds * 1000L;
      this.isHourPhase = false;
      // 超过1小时时先按小时倒计时到剩余1小时
      if (seconds > 3600) {
        tickInterval = 3600000L;
        totalTime = (seconds - 3600) * 1000L;
        this.isHourPhase = true;
      }

      // For 5400 s the first timer runs 1,800,000 ms with hour ticks, which onTick ignores, so the
      // text stays 2小时. Its onFinish then restarts with about 3600 s as a minute timer.
      CountDownTimer timer = new CountDownTimer(totalTime, tickInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
          if (!CardNoticeItemView.this.isHourPhase) {
            CardNoticeItemView.this.remainTime = (int) (millisUntilFinished / 1000L);

            CardNoticeItemView.this.timeView.setText(CardNoticeItemView.this.formatRemainTime(CardNoticeItemView.this.remainTime));
          }

        }

        @Override
        public void onFinish() {
          if (CardNoticeItemView.this.isHourPhase) {

            // Recomputed from the elapsed clock instead of taken from the timer, so the minute
            // phase starts from the real time left.
            CardNoticeItemView.this.remainTime = item.getRemainTime() - (int) ((SystemClock.elapsedRealtime() - item.getMInitTimeInMillis()) / 1000L);
            CardNoticeItemView.this.startCountdown(item);
          } else {
            // Waits 5 s after the last minute before it clears the text and posts the change
            // event.
            MainHandler.postDelayed((Runnable) (new Runnable() {
              @Override
              public final void run() {
                CardNoticeItemView.this.timeView.setText("");
                EventBus.getDefault().post(new NoticeChangeEvent(false));
              }
            }), 5000L);
          }

        }
      };
      this.countDownTimer = timer.start();
    }

  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // dataBound was cleared on detach, so this call rebinds and restarts any countdown from the
    // current remaining time.
    this.setNoticeData(this.noticeData);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    this.cancelTimer();
    this.dataBound = false;
  }

}
