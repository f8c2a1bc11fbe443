/*
 * Shows a fixed confirmation screen after a password reset, titled with its own text and a title
 * line. Its only button closes the screen.
 */
package com.dordero.shunguang.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class FindPasswordSuccessActivity extends TitleActivity {

    private Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password_success);
        setTitle("找回密码");
        showTitleLine(true);

        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);

        // The tap is reported to the NBSEventTrace agent before the screen closes.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });


    }
}
