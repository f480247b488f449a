package com.qualadex.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.UserAsset;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends one request to the app's server in the background and hands the answer to a callback on
 * the main thread: {@link Callback#success(Response)} for a 2xx answer, else
 * {@link Callback#failed(Response)}, also when the server cannot be reached.
 */
public class NetworkClient {

    /**
     * The JVM system property that points the app at another server than {@code R.string.api_base_url}.
     */
    public static final String PROPERTY_API_BASE = "qualadex.api.base";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String HEADER_USER_EMAIL = "X-User-Email";
    private static final String HEADER_USER_TOKEN = "X-User-Token";

    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    /**
     * The HTTP methods.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Receives the answer, on the main thread.
     */
    public interface Callback {

        void success(Response response);

        void failed(Response response);
    }

    private final Request mRequest;
    private final Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NetworkClient(@NonNull Builder builder) {
        RequestBody body = null;
        if (builder.mBody != null || builder.mMethod == Method.POST || builder.mMethod == Method.PUT) {
            body = RequestBody.create(builder.mBody != null ? builder.mBody : "", JSON);
        }
        Request.Builder request = new Request.Builder()
                .url(builder.mUrl)
                .method(builder.mMethod.name(), body);
        UserAsset user = builder.mUserAsset;
        if (user != null && user.getEmail() != null && user.getAuthenticationToken() != null) {
            request.header(HEADER_USER_EMAIL, user.getEmail())
                    .header(HEADER_USER_TOKEN, user.getAuthenticationToken());
        }
        mRequest = request.build();
        mCallback = builder.mCallback;
    }

    /**
     * The address of the app's server API, e.g. "https://host/api/v3": the system property
     * {@link #PROPERTY_API_BASE} when set, else the string resource {@code api_base_url}.
     */
    @NonNull
    public static String getApiBaseUrl(@NonNull Context context) {
        String url = System.getProperty(PROPERTY_API_BASE);
        return !TextUtils.isEmpty(url) ? url : context.getString(R.string.api_base_url);
    }

    private void execute() {
        Debug.v("%s %s", mRequest.method(), mRequest.url());
        sOkHttpClient.newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Debug.v("%s %s: %s", mRequest.method(), mRequest.url(), e);
                answer(false, new Response(0, null));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull okhttp3.Response okResponse) throws IOException {
                try (okResponse) {
                    Response response = new Response(okResponse.code(), okResponse.body().string());
                    Debug.v("%s %s: %d", mRequest.method(), mRequest.url(), response.getCode());
                    answer(okResponse.isSuccessful(), response);
                } catch (IOException e) {
                    Debug.v("%s %s: %s", mRequest.method(), mRequest.url(), e);
                    answer(false, new Response(0, null));
                }
            }
        });
    }

    /**
     * Sends the request and waits for the answer on the calling thread.
     */
    @NonNull
    private Response executeNow() {
        Debug.v("%s %s", mRequest.method(), mRequest.url());
        try (okhttp3.Response okResponse = sOkHttpClient.newCall(mRequest).execute()) {
            return new Response(okResponse.code(), okResponse.body().string());
        } catch (IOException e) {
            Debug.v("%s %s: %s", mRequest.method(), mRequest.url(), e);
            return new Response(0, null);
        }
    }

    private void answer(boolean success, @NonNull Response response) {
        if (mCallback == null) {
            return;
        }
        mHandler.post(() -> {
            if (success) {
                mCallback.success(response);
            } else {
                mCallback.failed(response);
            }
        });
    }

    /**
     * Builds and sends a request.
     */
    public static class Builder {

        private String mUrl;
        private Method mMethod = Method.GET;
        private String mBody;
        private UserAsset mUserAsset;
        private Callback mCallback;

        public Builder(@NonNull Context context) {
        }

        /**
         * The full address, e.g. {@link #getApiBaseUrl(Context)} plus a model's API path.
         */
        public Builder setUrl(@NonNull String url) {
            mUrl = url;
            return this;
        }

        /**
         * The method; GET when not set.
         */
        public Builder setMethod(@NonNull Method method) {
            mMethod = method;
            return this;
        }

        /**
         * The JSON body of a POST or PUT.
         */
        public Builder setBody(@Nullable String body) {
            mBody = body;
            return this;
        }

        /**
         * The user the request is made for; the server knows them by their e-mail and token.
         */
        public Builder setUserAsset(@Nullable UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

        public Builder setCallback(@Nullable Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Sends the request; the callback hears the answer.
         */
        public void buildAndExecute() {
            new NetworkClient(this).execute();
        }

        /**
         * Sends the request and returns the answer, for work already off the main thread; no
         * callback is called.
         */
        @NonNull
        public Response buildAndExecuteNow() {
            return new NetworkClient(this).executeNow();
        }
    }
}
