/*
 * Shows a bottom-anchored, screen-wide grid of strings from which the user picks exactly one and
 * reports it through a ChoiceListener. It reuses the repeat picker layout, holds the pick as
 * selectedIndex, and the adapter highlights the cell at that index. Callers set options, index and
 * listener, then call showDialog. Views and listeners are wired in the Dialog's onCreate on first
 * show. Confirm passes both index and string; closing by any route reaches onDismiss.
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
import java.util.Arrays;
import java.util.List;

import app.util.ActivityUtils;
import app.util.ListUtilsKt;

import app.util2.DensityUtils;

import click.ClickCallback;
import click.ClickListenerWrapper;

/**
 * [列表]单选选择器
 */
public class SingleChoiceDialog implements ClickCallback {

    /**
     * onCancel is only called from the cancel button; back key and outside touch reach onDismiss
     * alone.
     */
    public interface ChoiceListener {
        void onConfirm(int position, String value);

        void onCancel();

        void onDismiss();
    }

    public final Dialog dialog;
    public final Context context;
    public final GridView gridView;
    public final TextView cancelButton;
    public final TextView confirmButton;
    public final OptionAdapter adapter;

    public ChoiceListener listener;

    /**
     * 已选中的位置
     */
    public int selectedIndex;

    public SingleChoiceDialog(Context context) {
        this.context = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_repeat_picker, null);
        // No column count is set in code, so the grid uses whatever the layout defines.
        gridView = dialogView.findViewById(R.id.gv_picker);
        cancelButton = dialogView.findViewById(R.id.tv_cancel);
        confirmButton = dialogView.findViewById(R.id.tv_confirm);
        adapter = new OptionAdapter(context);
        // Anonymous subclass so setup runs after the window exists and can reach the outer
        // adapter, listener and selectedIndex.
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
                    // Full screen width, so with bottom gravity the dialog spans the bottom edge.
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
                cancelButton.setOnClickListener(new ClickListenerWrapper(SingleChoiceDialog.this));
                confirmButton.setOnClickListener(new ClickListenerWrapper(SingleChoiceDialog.this));
                setOnDismissListener(dialog -> handleDismiss(dialog));
            }

            private void handleItemClick(AdapterView parent, View view, int position, long id) {
                // Tapping the current pick returns without redrawing; any other tap moves the
                // single highlight.
                if (selectedIndex == position) {
                    return;
                }
                selectedIndex = position;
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
     * Wraps the array with Arrays.asList, a fixed-size list backed by that array; null is ignored.
     */
    public void setOptions(String[] options) {
        if (adapter != null && options != null) {
            adapter.setOptions(Arrays.asList(options));
        }
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the index without range checks or redraw, so it should be set before showDialog.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void showDialog() {
        try {
            // Only shows for a live Activity context and when not already showing.
            if (context instanceof Activity && ActivityUtils.isAlive((Activity) context) && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Throwable ignore) {
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                dismissDialog();
                if (listener != null && adapter != null) {
                    // The string is looked up at confirm time from the current option list at
                    // selectedIndex.
                    listener.onConfirm(selectedIndex, adapter.getItem(selectedIndex));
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
     * Inner, not static, so getView can compare positions with the outer selectedIndex; it starts
     * with an empty list, showing no cells.
     */
    public class OptionAdapter extends BaseAdapter {
        public final Context context;
        public List<String> options;

        public OptionAdapter(Context context) {
            this.context = context;
            options = new ArrayList<>();
        }

        @Override
        public String getItem(int position) {
            // Bounds handling is left to ListUtilsKt.getOrNull rather than indexing the list
            // directly.
            return ListUtilsKt.getOrNull(options, position);
        }

        public void setOptions(List<String> options) {
            if (options != null) {
                this.options = options;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return ListUtilsKt.sizeOrZero(options);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ChoiceViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_reminder_picker, null);
                viewHolder = new ChoiceViewHolder();
                viewHolder.title = view.findViewById(R.id.tv_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ChoiceViewHolder) view.getTag();
            }
            String txt = getItem(position);
            viewHolder.title.setText(txt);
            // Exactly the cell at selectedIndex is marked selected on each redraw.
            viewHolder.title.setSelected(position == selectedIndex);
            return view;
        }
    }

    /**
     * Cached on each cell view via setTag so recycled views skip findViewById.
     */
    public static class ChoiceViewHolder {
        public TextView title;
    }

}
