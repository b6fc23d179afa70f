/*
 * Gson fills status from the answer's "status" field. A missing field leaves 0.
 */
package com.lorsadex.mobile.model;

/**
 * The platform server's plain answer; status 0 is success.
 */
public class CommonBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
