package com.lorsadex.mobile.http;

/**
 * The answer to a request; type is the request's "uri".
 */
public interface IHttpCallBack {
    <T> void onSuccess(String type, T data);

    <T> void onFailed(String type, T dataCode);
}
