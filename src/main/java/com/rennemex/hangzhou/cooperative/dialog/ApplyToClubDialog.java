/*
 * Shows the apply-to-club layout in the MyDialog style. The close icon and the commit button only
 * dismiss the dialog, and a tap outside cancels it as well.
 */
package com.rennemex.hangzhou.cooperative.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.rennemex.hangzhou.cooperative.R;
import com.rennemex.hangzhou.cooperative.widget.IconView;

public class ApplyToClubDialog extends Dialog {

    IconView icClose;
    TextView tvCommit;

    public ApplyToClubDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_apply_to_club);
        // These lookups have to come after setContentView, because findViewById searches only the
        // content that has already been set.
        icClose = findViewById(R.id.ic_close);
        tvCommit = findViewById(R.id.tv_commit);

        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
