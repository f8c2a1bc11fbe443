package com.galdarix.i.haier.android.decode;

public enum IntentSource {
  /** From a native barcode scanner app, e.g. the standard ZXing app **/
  NATIVE_APP_INTENT,

  /** From a URL that specifically requests this app **/
  PRODUCT_SEARCH_LINK,

  /** From a URL that browser apps can redirect to this app **/
  ZXING_LINK,

  /** From surfaces inside this app **/
  NONE
}
