/*
 * A top-anchored popup menu that lists version info, user agreement, privacy agreement and exit.
 * Each entry dismisses the menu before acting. Exit opens a BottomDialog for confirmation, and
 * only its first option calls MainActivity.loginOut. The agreement entries and the exit
 * confirmation cast the stored context to MainActivity, so the dialog must be created from that
 * activity.
 */
package com.rennemex.hangzhou.cooperative.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.blankj.utilcode.util.ScreenUtils;
import com.hyphenate.util.DensityUtil;
import com.rennemex.hangzhou.cooperative.DataKt;
import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.api.AgreementType;
import com.rennemex.hangzhou.cooperative.mode.ItemTab;
import com.rennemex.hangzhou.cooperative.ui.index.MainActivity;
import com.rennemex.hangzhou.cooperative.ui.version.VersionActivity;

import java.util.ArrayList;
import java.util.List;

public class RightMenuDialog extends Dialog {
    Context context;

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setGravity(Gravity.TOP);//可设置dialog的位置
    }

    public RightMenuDialog(@NonNull Context context) {
        //为Dialog设置默认的dialogStyle，可见当前Dialog的style指定了自定义style
        super(context, R.style.menuAnimation);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        View viewContent = LayoutInflater.from(getContext()).inflate(R.layout.dialog_right_menu, null);
        setContentView(viewContent);
        // The content is sized to 150×240 dp. Its left margin is the screen width minus 160 dp,
        // which leaves a 10 dp gap on the right. For example, with a 720 px screen at density 2
        // the box spans 400–700 px, 80 px below the top.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewContent.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(getContext(), 150);
        layoutParams.height = DensityUtil.dip2px(getContext(), 240);
        layoutParams.setMargins(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(), 160), DensityUtil.dip2px(getContext(), 40), 0, 0);
        viewContent.setLayoutParams(layoutParams);
        View tvExit = findViewById(R.id.tv_exit);
        View tvVersion = findViewById(R.id.tv_version);
        View tvFwxy = findViewById(R.id.tv_fwxy);
        View tvYsxy = findViewById(R.id.tv_ysxy);
        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), VersionActivity.class);
                getContext().startActivity(intent);
            }
        });
        tvFwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DataKt.getProtocolUrl(AgreementType.PROTOCOL_USER, (MainActivity) context, null);
            }
        });
        tvYsxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DataKt.getProtocolUrl(AgreementType.PROTOCOL_SECRET, (MainActivity) context, null);
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Two options: a blue confirm label and a black cancel label. The label text also
                // serves as the switch key below.
                List<ItemTab> tabs = new ArrayList<>(2);
                tabs.add(new ItemTab("确定", "#0D94E0"));
                tabs.add(new ItemTab("取消", "#000000"));
                BottomDialog bottomDialog = new BottomDialog(getContext(),
                        getContext().getResources().getString(R.string.exit_sure),
                        tabs, new BottomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(String name) {
                        // The labels are matched by exact text, so changing a tab name means
                        // changing its case too. The cancel case does nothing because the
                        // BottomDialog has already dismissed itself.
                        switch (name) {
                            case "确定":
                                MainActivity mainActivity = (MainActivity) context;
                                mainActivity.loginOut();
                                break;
                            case "取消":
                                break;
                        }
                    }

                });
                bottomDialog.show();
            }
        });
    }
}
