/*
 * Handler for URI scan results that offers one button, which opens the URI in a viewer.
 */
package com.galdarix.i.haier.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.galdarix.i.haier.R;

public final class URIResultHandler extends ResultHandler {

  public URIResultHandler(Activity activity, ParsedResult result) {
    super(activity, result, null);
  }

  @Override
  public int getButtonCount() {
    return 1;
  }

  @Override
  public int getButtonText(int index) {
    return R.string.button_open_browser;
  }

  @Override
  public void handleButtonPress(int index) {
    // The cast requires the parsed result to be a URIParsedResult, and every index runs this same
    // action because there is only one button.
    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) getResult()).getURI())));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_uri;
  }

}
