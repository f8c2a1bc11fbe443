/*
 * Screen for choosing the user's gender with three radio buttons, stored as codes 1 male, 2 female
 * and 0 secret. It checks the button for the stored code. When the user picks a different one, it
 * writes the new code to the UserModel from getUserInfo. It also returns that code as the "gender"
 * extra with RESULT_OK and closes at once.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.model.UserModel;

/**
 * 性别更改界面
 */
public class EditGenderActivity extends TitleActivity {

	private RadioGroup mGenderGroup;
	private RadioButton mMaleRadioButton;
	private RadioButton mFemaleRadioButton;
	private RadioButton mSecretRadioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_select_gender);
		setTitle("性别");
        final UserModel user = HaierApplication.getInstance().getUserInfo();
		mGenderGroup = (RadioGroup) findViewById(R.id.radioGroup_gender);
		mMaleRadioButton = (RadioButton) findViewById(R.id.radio_man);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.radio_woman);
		mSecretRadioButton = (RadioButton) findViewById(R.id.radio_secret);
        // Any code other than 0, 1 or 2 leaves no button checked. This runs before the listener is
        // set, so the preselection does not trigger it and close the screen.
        if (user.getGender() == 1) {
            mGenderGroup.check(mMaleRadioButton.getId());
        } else if (user.getGender() == 2) {
            mGenderGroup.check(mFemaleRadioButton.getId());
        } else if (user.getGender() == 0) {
            mGenderGroup.check(mSecretRadioButton.getId());
        }
        final Intent mIntent = new Intent();
		mGenderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == mMaleRadioButton.getId()) {
                            user.setGender(1);
                            mIntent.putExtra("gender", 1);
						} else if (checkedId == mFemaleRadioButton.getId()) {
                            user.setGender(2);
                            mIntent.putExtra("gender", 2);
						} else if (checkedId == mSecretRadioButton.getId()){
                            user.setGender(0);
                            mIntent.putExtra("gender", 0);
                        }
						// Runs for every change, and the screen closes after the first one, so
						// each visit records a single choice.
						setResult(RESULT_OK, mIntent);
						finish();
					}
				});

	}
}
