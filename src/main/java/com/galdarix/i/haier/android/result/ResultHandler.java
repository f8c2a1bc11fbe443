/*
 * Base for scan-result handlers: it holds the activity and the parsed result, and subclasses
 * supply the title, the button labels and what each button does.
 */
package com.galdarix.i.haier.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

// 扫码结果的处理：标题、按钮及其动作
public abstract class ResultHandler {

  private final Activity activity;
  private final ParsedResult result;

  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
  }

  Activity getActivity() {
    return activity;
  }

  public ParsedResult getResult() {
    return result;
  }

  public abstract int getButtonCount();

  /**
   * Returns a string resource id for the button at index, expected in 0..getButtonCount()-1.
   */
  public abstract int getButtonText(int index);

  public abstract void handleButtonPress(int index);

  public abstract int getDisplayTitle();

}
