/*
 * Fallback result handler with one button that toasts the parsed result's display text. The button
 * label and the title come from fixed string resources whatever the index.
 */
package com.galdarix.i.haier.android.result;

import android.app.Activity;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.growingio.android.sdk.agent.VdsAgent;
import com.galdarix.i.haier.R;

public class DefaultResultHandler extends ResultHandler {

  public DefaultResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public int getButtonCount() {
    return 1;
  }

  @Override
  public int getButtonText(int index) {
    return R.string.button_2;
  }

  @Override
  public void handleButtonPress(int index) {
    Toast toast=Toast.makeText(getActivity(),getResult().getDisplayResult(), Toast.LENGTH_SHORT);
    // makeText returns a Toast, so the instanceof test holds and VdsAgent.showToast shows it.
    if(!(toast instanceof Toast)) {
      toast.show();
    } else {
      VdsAgent.showToast(toast);
    }
  }

  @Override
  public int getDisplayTitle() {
    return R.string.button_3;
  }
  
}
