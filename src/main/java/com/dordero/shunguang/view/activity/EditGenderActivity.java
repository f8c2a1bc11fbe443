/*
 * Lets the user choose a gender from three radio buttons and returns the choice to the caller. It
 * first checks the button that matches the stored user's code: 1 male, 2 female, 0 secret. Any
 * other code leaves nothing checked. The first change writes the new code into the user model,
 * puts it in the result intent under "gender", sets RESULT_OK and finishes.
 */
package com.dordero.shunguang.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.UserModel;

public class EditGenderActivity extends TitleActivity {

    private RadioGroup mGenderGroup;
    private RadioButton mFemaleRadioButton, mMaleRadioButton, mSecretRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_select_gender);

        setTitle("性别");

        // The same object is updated in the listener, so the new code is stored there before the
        // caller reads the result.
        final UserModel user = HaierApplication.getInstance().getUserInfo();


        mGenderGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
        mMaleRadioButton = (RadioButton) findViewById(R.id.radio_man);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.radio_woman);
        mSecretRadioButton = (RadioButton) findViewById(R.id.radio_secret);

        if (user.getGender() == 1) {
            mGenderGroup.check(mMaleRadioButton.getId());
        } else if (user.getGender() == 2){
            mGenderGroup.check(mFemaleRadioButton.getId());
        } else if (user.getGender() == 0){
            mGenderGroup.check(mSecretRadioButton.getId());
        }

        final Intent intent = new Intent();

        // The listener is attached only after the initial check(), so preselecting the stored
        // gender does not finish the screen.
        mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mMaleRadioButton.getId()) {
                    user.setGender(1);
                    intent.putExtra("gender", 1);
                } else if (checkedId == mFemaleRadioButton.getId()) {
                    user.setGender(2);
                    intent.putExtra("gender", 2);
                } else if (checkedId == mSecretRadioButton.getId()) {
                    user.setGender(0);
                    intent.putExtra("gender", 0);
                }
                // Runs for every change, so picking one option returns at once; finish() closes
                // the screen before a second change can happen.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


    }
}
