/*
 * Confirmation screen opened after a successful password recovery. It sets a fixed title, shows
 * the title line, and wires its single confirm button to report the click to NBSEventTrace and
 * then finish. Finishing returns to whatever activity lies beneath it on the back stack.
 */
package com.dordero.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 找回密码成功
 */
public class FindPasswordSuccessActivity extends TitleActivity {
    private Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_success);
        setTitle("找回密码");

        showTitleLine(true);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        finish();
                    }
                }
        );
    }
}
