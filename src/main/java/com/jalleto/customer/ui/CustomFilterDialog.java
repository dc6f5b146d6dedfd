/*
 * Shows a full-screen dialog that lists filter groups and lets the user pick options, reporting
 * the chosen type ids when they tap the finish button. Each show() takes a deep copy of the filter
 * array, and cancel writes that copy back, so edits made while the dialog is open are dropped. The
 * dialog builds its views again on every start but creates the list adapter only once.
 */
package com.jalleto.customer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.customer.adapter.FilterLvAdapter;
import com.jalleto.customer.data.DataFilter;
import com.jalleto.customer.main.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFilterDialog extends Dialog implements View.OnClickListener {

    private TextView headCancel;
    private Button finishBt;
    private ListView filterLv;
    /**
     * dfs holds the live filter groups that the adapter edits, and dfsTem holds the snapshot taken
     * in show() that cancel restores.
     */
    private DataFilter[] dfs, dfsTem;
    private FilterLvAdapter filterAdapter;
    private Context context;
    private OnFinishClickListener onFinishClickListener;
    private boolean isAttention;//是否是注意事项

    public CustomFilterDialog(Context context, DataFilter[] dfs, boolean isAttention) {
        super(context);
        this.context = context;
        this.dfs = dfs;
        this.isAttention = isAttention;
    }

    public CustomFilterDialog(Context context, int themeResId, DataFilter[] dfs, boolean isAttention) {
        super(context, themeResId);
        this.context = context;
        this.dfs = dfs;
        this.isAttention = isAttention;
    }

    /**
     * dfs stays null with this constructor, so show() takes no snapshot and cancel restores
     * nothing.
     */
    public CustomFilterDialog(Context context, boolean cancelable, OnCancelListener cancelListener, boolean isAttention) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.isAttention = isAttention;
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();
    }

    public void setonFinishClickListener(OnFinishClickListener onFinishClickListener) {
        this.onFinishClickListener = onFinishClickListener;
    }

    /**
     * Runs from onStart on each showing, so the layout is inflated again each time. The context
     * must be an Activity or the cast below fails.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        setContentView(view);

        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        lp.height = d.getHeight(); // 高度设置为屏幕高度
        dialogWindow.setWindowAnimations(R.style.anim_pop_bottombar);
        lp.alpha = 0.98f;

        initViews(view);
        initListener();

        getWindow().getAttributes().gravity = Gravity.CENTER;
        // On the first showing the adapter is built from dfs. On later showings the existing
        // adapter is refreshed and then attached to the newly inflated ListView.
        if (filterAdapter == null) {
            filterAdapter = new FilterLvAdapter(context, dfs, isAttention);
        } else {
            filterAdapter.notifyDataSetChanged();
        }
        filterLv.setAdapter(filterAdapter);
    }

    private void initListener() {
        headCancel.setOnClickListener(this);
        finishBt.setOnClickListener(this);
    }

    protected void initViews(View view) {
        headCancel = (TextView) view.findViewById(R.id.dialog_head_cancel);
        finishBt = (Button) view.findViewById(R.id.dialog_filter_finish);
        filterLv = (ListView) view.findViewById(R.id.dialog_filter_lv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.dialog_head_cancel:
            if (this.isShowing()) {
                // dfsTem is set only when show() found a non-null dfs. Copying it back puts fresh
                // objects into the elements of dfs, while the dfs array itself stays the same.
                if (dfsTem != null) {
                    updateData(dfs, dfsTem);

                }
                this.dismiss();
            }
            break;
        case R.id.dialog_filter_finish:
            // A listener must be set through setonFinishClickListener before the user taps finish.
            onFinishClickListener.onFinishClick(filterAdapter.getSelectFilterData());
            this.dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The adapter exists here because super.show() has already run onStart, and onStart runs
        // init.
        filterAdapter.notifyDataSetChanged();
        if (dfs != null) {
            dfsTem = new DataFilter[dfs.length];
            updateData(dfsTem, dfs);
        }
    }

    /**
     * Clears every group's selections and marks position 0 as selected. dfsTem is left as it is,
     * so a cancel after a reset brings back the selections from when the dialog opened.
     */
    public void resetData() {
        if (dfs != null) {
            for (int i = 0; i < dfs.length; i++) {
                dfs[i].selectNameForTypeId.clear();
                dfs[i].selectPosition.clear();
                dfs[i].selectTypeId.clear();
                dfs[i].selectPosition.add(0);
            }

        }

    }

    public interface OnFinishClickListener {
        public void onFinishClick(String resultTypeIDs);
    }

    /**
     * Deep-copies element by element from resetDataFilter into dfsTem, giving each copy new lists.
     * The loop runs to dfs.length, so both arrays must be at least that long.
     */
    public void updateData(DataFilter[] dfsTem, DataFilter[] resetDataFilter) {
        for (int i = 0; i < dfs.length; i++) {
            DataFilter df = new DataFilter();
            df.name = resetDataFilter[i].name;
            df.type = resetDataFilter[i].type;
            df.typeId = resetDataFilter[i].typeId;
            df.typeName = resetDataFilter[i].typeName;
            df.typePressName = resetDataFilter[i].typePressName;
            List<String> selectTypeId = new ArrayList<String>();
            selectTypeId.addAll(resetDataFilter[i].selectTypeId);
            df.selectTypeId = selectTypeId;
            List<String> selectNameForTypeId = new ArrayList<String>();
            selectNameForTypeId.addAll(resetDataFilter[i].selectNameForTypeId);
            df.selectNameForTypeId = selectNameForTypeId;
            List<Integer> selectPosition = new ArrayList<Integer>();

            selectPosition.addAll(resetDataFilter[i].selectPosition);
            df.selectPosition = selectPosition;
            dfsTem[i] = df;
        }
    }
}
