package com.qualadex.android.network;

import androidx.annotation.Nullable;

/**
 * The server's answer to a request: its HTTP status code and body. A request that got no answer
 * (the server could not be reached) has code 0 and no body.
 */
public class Response {

    private final int mCode;
    private final String mBody;

    public Response(int code, @Nullable String body) {
        mCode = code;
        mBody = body;
    }

    /**
     * The HTTP status code, or 0 when the server was not reached.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * The body (JSON), or null without one.
     */
    @Nullable
    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return mCode + " " + mBody;
    }
}
