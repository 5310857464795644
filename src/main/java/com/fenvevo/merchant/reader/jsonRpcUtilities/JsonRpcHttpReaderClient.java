/*
 * Sends JSON-RPC requests as HTTP POSTs through OkHttp and turns each outcome into either a parsed
 * JSONObject or a thrown JsonRpcException. doJSONRequest builds the request with addHeaders, adds
 * the optional token and transaction headers, and picks a read timeout from the URL, API and
 * method. It then builds a one-off client from the shared base client. Status codes are checked in
 * a fixed order (515, then client errors, then server errors), and each handler logs through
 * JsonRpcLogger and throws. A success body must parse as a JSON object, and any "result" it holds
 * must pass resultIsValidJSON. I/O and other failures are wrapped with localized messages.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import android.os.Build;
import android.text.TextUtils;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.base.common.util.jsonUtil;
import com.fenvevo.base.network.helper.GetDefaultUserAgentUseCase;
import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.identity.login.network.LoginInterceptor;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.generated.offline.batchupload.api.infrastructure.ResponseExtensionsKt;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcHttpReaderClient extends JsonRpcReaderClient {
    /**
     * Fixed for the lifetime of the instance in the constructor and sent as the User-Agent header
     * on every request.
     */
    private final String mUserAgent;
    private static final String AUTHORIZATION_KEY = "Authorization";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Fallback read timeout for any call that matches none of the special cases in doJSONRequest;
     * it is given in milliseconds, unlike the other timeouts, which are in seconds.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000; // 10 seconds
    /**
     * Body type for every POST; the charset suffix matches the UTF-8 encoding that
     * RequestBody.create applies to the JSON string.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_JSON + "; charset=utf-8");

    private final Analytics mAnalyticsTracker;
    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    /**
     * Supplies the localized messages placed in the thrown JsonRpcException instances.
     */
    private final ResourceProvider mResourceProvider;
    private final JsonRpcLogger mJsonRpcLogger;
    /**
     * Base client derived once from the injected client; each call derives its own builder from
     * it, so per-call timeouts and interceptors never stay on this instance.
     */
    private final OkHttpClient mHttpClient;
    private final DeviceInformation mDeviceInformation;
    private final EnvironmentHandler mEnvironmentHandler;
    private final OrderModel mOrderModel;

    @Inject
    public JsonRpcHttpReaderClient(final Analytics analyticsTracker, final ReaderObservabilityAdapterApi observabilityAdapter,
                                   final ResourceProvider resourceProvider,
                                   final JsonRpcLogger jsonRpcLogger,
                                   final OkHttpClient okHttpClient,
                                   final DeviceInformation deviceInformation,
                                   final GetDefaultUserAgentUseCase getDefaultUserAgentUseCase,
                                   final EnvironmentHandler environmentHandler,
                                   final OrderModel orderModel) {

        mAnalyticsTracker = analyticsTracker;
        mObservabilityAdapter = observabilityAdapter;
        mResourceProvider = resourceProvider;
        mJsonRpcLogger = jsonRpcLogger;
        mDeviceInformation = deviceInformation;
        mEnvironmentHandler = environmentHandler;
        mOrderModel = orderModel;
        // newBuilder().build() gives a separate client that copies the injected configuration
        // (OkHttp shares the connection pool and dispatcher), so later changes here do not alter
        // the injected client.
        mHttpClient = okHttpClient.newBuilder().build();
        // In SDK mode the agent is a fixed SDK identifier plus the Android release, for example
        // "android/14"; otherwise it comes from the injected use case.
        if (ReaderModuleCoreState.Instance().isSDK()) {
            mUserAgent = "sumupsdk/7.1.0 android/" + Build.VERSION.RELEASE;
        } else {
            mUserAgent = getDefaultUserAgentUseCase.invoke();
        }
    }

    /**
     * The URL is a plain concatenation of baseUrl and targetApi with no separator added, so
     * baseUrl must end with any slash the path needs. The client id and version name headers
     * switch to fixed SDK values in SDK mode. Accept-Language uses Locale.toString, so it looks
     * like "en_US" with an underscore.
     */
    private Request.Builder addHeaders(final String targetApi, final String baseUrl, Request.Builder requestBuilder) {
        // Add the headers that are common to the requests that go to all the SumUp URLs
        return requestBuilder
                .url(baseUrl + targetApi)
                .addHeader("Content-Type", CONTENT_TYPE_JSON)
                .addHeader("Accept", CONTENT_TYPE_JSON)
                .addHeader("User-Agent", mUserAgent)
                .addHeader("x-sumup-device-id", mDeviceInformation.getDeviceId())
                .addHeader("x-sumup-device-model", mDeviceInformation.getDeviceModel())
                .addHeader("x-sumup-device-manufacturer", mDeviceInformation.getDeviceManufacturer())
                .addHeader("x-sumup-device-system-name", mDeviceInformation.getDeviceName())
                .addHeader("x-sumup-device-system-version", mDeviceInformation.getSystemVersion())
                .addHeader("x-sumup-client-id", ReaderModuleCoreState.Instance().isSDK() ? "com.fenvevo.merchant.reader.sdk" : mDeviceInformation.getBundleIdentifier())
                .addHeader("x-sumup-client-version-code", Integer.toString(mDeviceInformation.getAppVersionCode()))
                .addHeader("x-sumup-client-version-name", ReaderModuleCoreState.Instance().isSDK() ? "7.1.0" : mDeviceInformation.getAppVersionName())
                .addHeader("Accept-Language", Locale.getDefault().toString());
    }

    /**
     * Returns the parsed response object, including responses that carry an RPC error instead of
     * "result". Every HTTP error, broken body and I/O failure ends in a thrown JsonRpcException
     * after it is logged.
     */
    @Override
    public JSONObject doJSONRequest(final JSONObject json, final String targetApi, final String methodName,
                                    final String baseUrl, final String token) throws JsonRpcException {

        // A fresh builder per call keeps this call's timeout and interceptors off mHttpClient and
        // off concurrent calls.
        final OkHttpClient.Builder httpClientBuilder = mHttpClient.newBuilder();

        final Request.Builder baseRequest = addHeaders(targetApi, baseUrl, new Request.Builder());
        // A null token means no Authorization header at all; a non-null token is sent exactly as
        // given, so callers must pass it already formatted.
        if (token != null) {
            baseRequest.addHeader(AUTHORIZATION_KEY, token);
        }
        final String checkoutUUID = mOrderModel.getClientUniqueTransactionId();
        // TextUtils.isEmpty covers both null and "", so the transaction header is sent only while
        // the order model holds an id.
        if (!TextUtils.isEmpty(checkoutUUID)) {
            baseRequest.addHeader("X-Transaction-Id", checkoutUUID);
        }
        // The branches are tried in order, and the first match wins. Any URL containing the
        // hardware URL gets 60 s, even for payment methods. Payment/getTransactionStatus gets 20
        // s, because it is tested before the broader payment rule. Any other payment call, or a
        // method named "checkout" under any API, gets 160 s. The "auth" API gets 20 s.
        if (baseUrl.contains(mEnvironmentHandler.getCurrentEnvironment().getHardwareUrl())) {
            httpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        } else if (targetApi.equals("payment") && methodName.equals("getTransactionStatus")) {
            httpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        } else if (targetApi.equals("payment") || methodName.equals("checkout")) {
            httpClientBuilder.readTimeout(160, TimeUnit.SECONDS);
        } else if (targetApi.equals("auth")) {
            httpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        } else {
            httpClientBuilder.readTimeout(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT, TimeUnit.MILLISECONDS);
        }

        // Added on the per-call builder, so it is attached once per request and does not pile up
        // across calls.
        httpClientBuilder.addInterceptor(new ScreenAndReaderCommandsInterceptor(mObservabilityAdapter, mEnvironmentHandler.getCurrentEnvironment().getHardwareUrl()));

        // The login interceptor joins the chain only when the RPC method is exactly "login".
        if (methodName.equals("login")) {
            httpClientBuilder.addInterceptor(new LoginInterceptor());
        }
        final OkHttpClient client = httpClientBuilder.build();

        final String stringJson = json.toString();
        final RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, stringJson);
        // post() stores the body on the builder; the Request actually sent is built again when the
        // call is made.
        baseRequest.post(body).build();

        try {
            final Response response = client.newCall(baseRequest.build()).execute();
            // 515 is tested before the generic client and server checks so that it always gets the
            // maintenance handler and its fixed code.
            if (response.code() == 515) {
                // The body is never read on error paths, so closing here releases the connection
                // before the handler throws.
                response.close();
                handleServerMaintenanceError(json, baseUrl, response);
                return json;
            }

            if (ResponseExtensionsKt.isClientError(response)) {
                response.close();
                handleClientErrors(json, baseUrl, response);
                return json;
            }

            if (ResponseExtensionsKt.isServerError(response)) {
                response.close();
                handleServerErrors(json, baseUrl, response);
                return json;
            }

            // OkHttp's string() reads the whole body and closes it, so the response needs no
            // explicit close on this path.
            final String resultBody = response.body().string();
            JSONObject jsonObject = null;
            Exception resultException = null;

            // Any parse failure is kept in resultException rather than thrown, which leaves
            // jsonObject null and sends the call to handleBrokenResult.
            try {
                jsonObject = new JSONObject(resultBody);
            } catch (Exception e) {
                resultException = e;
            }

            // A response without "result" (e.g. an RPC error) is passed on unchanged
            if (jsonObject == null || (jsonObject.has("result") && !resultIsValidJSON(jsonObject))) {
                handleBrokenResult(json, baseUrl, jsonObject, response, resultException);
                return jsonObject;
            }

            // A passing response is logged with a null failure class before it is returned.
            mJsonRpcLogger.logCubeResultFromJsonResponse(baseUrl, response.code(), json, null, jsonObject);
            return jsonObject;

        } catch (final IOException e) {
            // A certificate problem wrapped as the cause of the IOException and a direct
            // SSLException both map to the same certificate error message. Both keep the
            // exception's default error code and leave the I/O flag unset.
            if (e.getCause() instanceof CertificateException) {
                Log.e("Certificate exception!", e.getClass().getSimpleName());
                final JsonRpcException jsonRpcException = new JsonRpcException(mResourceProvider.getString(R.string.sumup_app_certificate_error), e);
                mJsonRpcLogger.logCubeResult(baseUrl, null, json, e.getClass(), jsonRpcException.getErrorCode());
                throw jsonRpcException;
            }

            if (e instanceof SSLException) {
                Log.e("Certificate exception!", e.getClass().getSimpleName());
                final JsonRpcException jsonRpcException = new JsonRpcException(mResourceProvider.getString(R.string.sumup_app_certificate_error), e);
                mJsonRpcLogger.logCubeResult(baseUrl, null, json, e.getClass(), jsonRpcException.getErrorCode());
                throw jsonRpcException;
            }

            // Any other I/O failure is marked with the I/O flag, so callers can tell connectivity
            // errors apart. It is logged as IOException.class rather than its subclass.
            final JsonRpcException jsonRpcException = new JsonRpcException(mResourceProvider.getString(R.string.sumup_error_io), e);
            jsonRpcException.setIOException(true);

            mJsonRpcLogger.logCubeResult(baseUrl, null, json, IOException.class, null);
            throw jsonRpcException;
        } catch (final Exception e) {
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException) e;
            }
            mJsonRpcLogger.logCubeResult(baseUrl, null, json, e.getClass(), null);
            // Anything else, such as a runtime error while reading or handling the response,
            // becomes an unexpected-response error with the original exception as the cause.
            throw new JsonRpcException(mResourceProvider.getString(R.string.sumup_error_unexpected_response), e);
        }
    }

    /**
     * When the body parsed but its result failed validation, resultException is null, and
     * JSONException.class is logged as the failure type. The thrown exception carries the
     * unexpected-response message and no explicit code.
     */
    private void handleBrokenResult(JSONObject requestJson, String baseUrl,
                                    JSONObject requestResult, Response response, Exception resultException) throws JsonRpcException {
        Log.d("Result is broken: " + requestResult);
        mJsonRpcLogger.logCubeResultFromJsonResponse(baseUrl, response.code(), requestJson, resultException == null ? JSONException.class : resultException.getClass(), requestResult);
        throw new JsonRpcException(mResourceProvider.getString(R.string.sumup_error_unexpected_response));
    }

    /**
     * Covers the range reported by isClientError. The HTTP status becomes the error code, for
     * example 404 gives code 404 and the message "Forbidden request: 404".
     */
    private void handleClientErrors(JSONObject requestJson, String baseUrl, Response response) throws JsonRpcException {
        Log.e("Received a client error: " + response.code());
        final JsonRpcException jsonRpcException = new JsonRpcException("Forbidden request: " + response.code());
        jsonRpcException.setErrorCode(response.code());
        mJsonRpcLogger.logCubeResult(baseUrl, response.code(), requestJson, null, jsonRpcException.getErrorCode());
        throw jsonRpcException;
    }

    /**
     * Same shape as the client-error path, for the range reported by isServerError; for example
     * 503 gives code 503 and the message "Server Error: 503".
     */
    private void handleServerErrors(JSONObject requestJson, String baseUrl, Response response) throws JsonRpcException {
        Log.e("Received error from server: " + response.code());
        final JsonRpcException jsonRpcException = new JsonRpcException("Server Error: " + response.code());
        jsonRpcException.setErrorCode(response.code());
        mJsonRpcLogger.logCubeResult(baseUrl, response.code(), requestJson, null, jsonRpcException.getErrorCode());
        throw jsonRpcException;
    }

    /**
     * The code is fixed at 515 rather than read from the response, though this path is only
     * reached when the status is 515.
     */
    private void handleServerMaintenanceError(JSONObject requestJson, String baseUrl, Response response) throws JsonRpcException {
        final JsonRpcException jsonRpcException = new JsonRpcException("Server Maintenance");
        jsonRpcException.setErrorCode(515);
        mJsonRpcLogger.logCubeResult(baseUrl, response.code(), requestJson, null, jsonRpcException.getErrorCode());
        throw jsonRpcException;
    }

    /**
     * Tries the "result" value in turn as a JSON object, then a JSON array, then the
     * case-insensitive string "ok", then a boolean through getBool. Any of these returns true. A
     * ClassCastException from getBool, as with a string like "done", returns false. Example: "OK"
     * fails both parses and returns true at the string check.
     */
    public static boolean resultIsValidJSON(final JSONObject payload) {
        final String resultString = jsonUtil.getString(payload, "result");
        try {
            new JSONObject(resultString);
        } catch (final JSONException e) {
            //it's not a valid object
            try {
                new JSONArray(resultString);
            } catch (final JSONException e1) {
                //it's not a valid array
                if (resultString.equalsIgnoreCase("ok")) {
                    return true;
                } else {
                    try {
                        // Accepts a result only when getBool yields a non-null Boolean.
                        return jsonUtil.getBool(payload, "result", null) != null;
                    } catch (final ClassCastException e2) {
                        //it's just a string but not "ok", something went wrong
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
