/*
 * Receives either the parsed ApiResult envelope or the xUtils failure together with its message.
 */
package com.dordero.shunguang.base.http;

import com.dordero.shunguang.base.model.ApiResult;
import com.lidroid.xutils.exception.HttpException;

public interface HttpCallBack {

    void onSuccess(ApiResult result);

    void onFailure(HttpException error, String msg);
}
