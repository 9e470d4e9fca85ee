/*
 * Shows a bottom-anchored, screen-wide grid dialog in which the user picks up to three reminder
 * types and reports the picks through a RepeatListener. The picks live in selectedOptions, which
 * the click handler edits and the adapter reads to mark each cell selected. Callers set options,
 * selection and listener, then call showDialog. The views and listeners are wired inside the
 * Dialog's onCreate, which runs when the dialog is first shown. Confirm and cancel both dismiss
 * first and then call the listener, and every dismissal also reaches onDismiss.
 */
package app.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import app.repeat.Reminders;
import app.repeat.Reminders.ReminderType;

import app.util.ActivityUtils;

import app.util2.DensityUtils;
import app.util2.ToastUtils;

import click.ClickCallback;
import click.ClickListenerWrapper;

/**
 * 提醒选择器，最多可选3个提醒
 */
public class RepeatPickerDialog implements ClickCallback {

    /**
     * Callbacks to the owner; closing by back key or outside touch only reaches onDismiss, because
     * onCancel is called solely from the cancel button in onClick.
     */
    public interface RepeatListener {
        void onConfirm(List<ReminderType> options);

        void onCancel();

        void onDismiss();
    }

    /**
     * Current picks, read by the adapter on each redraw; handleItemClick keeps [不再提醒] alone, caps
     * the list at 3 and never removes the last entry.
     */
    public final List<ReminderType> selectedOptions = new ArrayList<>();

    public final Dialog dialog;
    public final Context context;
    public final GridView gridView;
    public final TextView cancelButton;
    public final TextView confirmButton;
    public final RepeatAdapter adapter;

    /**
     * May stay null; every callback site checks it first.
     */
    public RepeatListener listener;

    public RepeatPickerDialog(Context context) {
        this.context = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_repeat_picker, null);
        gridView = dialogView.findViewById(R.id.gv_picker);
        // Fixed at four columns in code, so the layout's own column count is overridden here.
        gridView.setNumColumns(4);  // 设置列数
        cancelButton = dialogView.findViewById(R.id.tv_cancel);
        confirmButton = dialogView.findViewById(R.id.tv_confirm);
        adapter = new RepeatAdapter(context);
        // Anonymous subclass so setup runs in onCreate, once the dialog window exists, and can
        // reach the outer fields such as adapter and listener.
        dialog = new Dialog(context, R.style.ThemeForPicker) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(dialogView);
                // 获取窗口
                Window dialogWindow = getWindow();
                if (dialogWindow != null) {
                    // 底部显示并设置宽度
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                    // Full screen width, so together with bottom gravity the dialog spans the
                    // bottom edge.
                    layoutParams.width = DensityUtils.getScreenWidth();
                    getWindow().setAttributes(layoutParams);
                }
                // 设置点击对话框外部是否取消
                setCanceledOnTouchOutside(true);
                // 设置可通过物理返回键关闭对话框
                setCancelable(true);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener((parent, view, position, id)
                        -> handleItemClick(parent, view, position, id));
                // Both buttons share the wrapper with this object as callback, and onClick tells
                // them apart by view id.
                cancelButton.setOnClickListener(new ClickListenerWrapper(RepeatPickerDialog.this));
                confirmButton.setOnClickListener(new ClickListenerWrapper(RepeatPickerDialog.this));
                setOnDismissListener(dialog -> handleDismiss(dialog));
            }

            // Applies a tap to selectedOptions and redraws only when the list changed; early
            // returns leave the grid as is.
            private void handleItemClick(AdapterView parent, View view, int position, long id) {
                ReminderType option = adapter.getItem(position);
                if (option == null) {
                    return;
                }
                // [不再提醒]仅支持单选
                if (option == ReminderType.RT_NOT_REMIND) {
                    selectedOptions.clear();
                    selectedOptions.add(option);
                } else {
                    // Picking any normal type drops [不再提醒] first; e.g. [不再提醒] then tap A: the
                    // removal leaves [], A is absent and size 0 < 3, so the list becomes [A].
                    ReminderType rt = ReminderType.RT_NOT_REMIND;
                    selectedOptions.remove(rt);
                    if (selectedOptions.contains(option)) {
                        // 至少需要1个提醒
                        if (selectedOptions.size() <= 1) {
                            return;
                        }
                        selectedOptions.remove(option);
                    } else {
                        // 最多只能选择3个提醒
                        if (selectedOptions.size() >= 3) {
                            ToastUtils.show("最多支持3个提醒");
                            return;
                        }
                        selectedOptions.add(option);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            private void handleDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
    }

    /**
     * Swallows any Throwable so a dismiss during teardown cannot crash the caller.
     */
    public void dismissDialog() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Replaces the grid's entries; a null array is ignored by the adapter.
     */
    public void setOptions(ReminderType[] options) {
        if (adapter != null) {
            adapter.setOptions(options);
        }
    }

    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the shared list; null leaves the current picks. No redraw is
     * triggered here, so this is meant for before showDialog.
     */
    public void setSelectedOptions(List<ReminderType> options) {
        if (options != null) {
            selectedOptions.clear();
            selectedOptions.addAll(options);
        }
    }

    public void showDialog() {
        try {
            // Only shows for a live Activity context and when not already showing; otherwise the
            // call does nothing.
            if (context instanceof Activity && ActivityUtils.isAlive((Activity) context) && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ignore) {
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Dismisses before notifying, and onConfirm receives the selectedOptions list itself
        // rather than a copy.
        switch (view.getId()) {
            case R.id.tv_confirm:
                dismissDialog();
                if (listener != null) {
                    listener.onConfirm(selectedOptions);
                }
                break;
            case R.id.tv_cancel:
                dismissDialog();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    /**
     * Inner, not static, so getView can read the outer selectedOptions; it starts with every type
     * from Reminders.getAllTypes.
     */
    public class RepeatAdapter extends BaseAdapter {
        public final Context context;
        public ReminderType[] options;

        public RepeatAdapter(Context context) {
            this.context = context;
            options = Reminders.getAllTypes();
        }

        @Override
        public ReminderType getItem(int position) {
            // Out-of-range positions or a null array yield null, which callers treat as no item.
            return options != null && position >= 0 && position < options.length ? options[position] : null;
        }

        public void setOptions(ReminderType[] options) {
            if (options != null) {
                this.options = options;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return options == null ? 0 : options.length;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RepeatViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_reminder_picker, null);
                viewHolder = new RepeatViewHolder();
                viewHolder.title = view.findViewById(R.id.tv_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (RepeatViewHolder) view.getTag();
            }
            ReminderType item = getItem(position);
            String txt = item == null ? "" : item.getLabel();
            viewHolder.title.setText(txt);
            // Labels of up to five characters use size 16, longer ones 15; e.g. a six-character
            // label gets 15.
            viewHolder.title.setTextSize(txt.length() <= 5 ? 16 : 15);
            // Selected state follows membership in selectedOptions, so every notifyDataSetChanged
            // reapplies the highlight.
            viewHolder.title.setSelected(item != null && selectedOptions.contains(item));
            return view;
        }
    }

    /**
     * Cached on each cell view via setTag so recycled views skip findViewById.
     */
    public static class RepeatViewHolder {
        public TextView title;
    }
}
