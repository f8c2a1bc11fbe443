/*
 * Turns a raw ZXing Result into a ResultHandler by parsing it with ResultParser and switching on
 * the parsed type. URI results get a URIResultHandler, and any other type gets a
 * DefaultResultHandler, which also keeps the raw Result.
 */
package com.galdarix.i.haier.android.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.galdarix.i.haier.zxing.CaptureActivity;

public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    ResultHandler resultHandler;
    switch (result.getType()) {
      case URI:
        resultHandler = new URIResultHandler(activity, result);
        break;
      default:
        resultHandler = new DefaultResultHandler(activity, result, rawResult);
    }

    return resultHandler;
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
