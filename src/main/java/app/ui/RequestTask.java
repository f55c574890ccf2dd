/*
 * One W1.a_2 task type with three behaviours, each fixed by its constructor. Mode 0 removes the
 * StartupTask callback from the Handler and, when flag is set, unregisters the
 * ContentChangeObserver. Mode 1 runs an OkHttp Call synchronously and turns the response into a
 * JsonElement. It caches successful GET bodies through the ApiClient and may fall back to that
 * cache on retryable failures. Mode 2 returns the result of PlotUiKt.onPlotAction. Any Throwable
 * leaves through rethrow, checked ones included.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import app.sync.ApiClient;
import app.api.ApiClientCompanion;
import app.api.ApiErrors;
import app.api.ApiException;

import fun.harshit.keelmoney.markets.data.PDash;
import fun.harshit.keelmoney.markets.ui.PlotUiKt;

import java.io.File;
import java.io.IOException;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RequestTask implements W1.a_2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object third;
    public final Object fourth;

    public RequestTask(Handler handler, StartupTask runnable, boolean registered, Context context, ContentChangeObserver observer) {
        this.mode = 0;
        this.first = handler;
        this.second = runnable;
        this.flag = registered;
        this.third = context;
        this.fourth = observer;
    }

    public RequestTask(Call call, boolean allowCacheFallback, String method, ApiClient apiClient, String key, h2.v_2 scope) {
        this.mode = 1;
        this.first = call;
        this.flag = allowCacheFallback;
        this.second = method;
        this.third = apiClient;
        this.fourth = key;
    }

    public RequestTask(boolean flag, PDash pDash, L.j0 firstState, L.j0 secondState, L.j0 thirdState) {
        this.mode = 2;
        this.flag = flag;
        this.first = pDash;
        this.second = firstState;
        this.third = secondState;
        this.fourth = thirdState;
    }

    @Override // W1.a_2
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0: {
                    Context context = (Context) this.third;
                    ContentChangeObserver observer = (ContentChangeObserver) this.fourth;
                    ((Handler) this.first).removeCallbacks((StartupTask) this.second);
                    // Unregistering is skipped when flag is false; a failure while unregistering
                    // is passed to K1.G_2.q and does not stop the task.
                    if (this.flag) {
                        try {
                            context.getContentResolver().unregisterContentObserver(observer);
                        } catch (Throwable th) {
                            K1.G_2.q(th);
                        }
                    }
                    return J1.H_2.a;
                }
                case 1: {
                    Call call = (Call) this.first;
                    boolean allowCacheFallback = this.flag;
                    String method = (String) this.second;
                    ApiClient apiClient = (ApiClient) this.third;
                    String key = (String) this.fourth;
                    // execute() blocks the calling thread until the response arrives and may throw
                    // IOException.
                    Response response = call.execute();
                    JsonElement jsonElement;
                    try {
                        ResponseBody body = response.body();
                        // A missing body is treated as an empty string, so the later steps always
                        // get non-null text.
                        String string = body != null ? body.string() : null;
                        if (string == null) {
                            string = "";
                        }
                        String errorMessage = ApiErrors.message(string);
                        // 401 and 403 throw even for a GET that has a cached copy; with no message
                        // in the body the text is, e.g., "Token rejected (403).".
                        if (response.code() == 401 || response.code() == 403) {
                            if (errorMessage == null) {
                                errorMessage = "Token rejected (" + response.code() + ").";
                            }
                            throw new ApiException(errorMessage, response.code());
                        }
                        if (!response.isSuccessful()) {
                            // Retryable failures of a GET may fall back to the cached response
                            if (!allowCacheFallback || !method.equals("GET")
                                    || response.code() < 500 && response.code() != 408 && response.code() != 429
                                    || (jsonElement = ApiClient.readCache(apiClient, key)) == null) {
                                // Throws unless every condition holds: fallback is allowed, the
                                // method is GET, the code is 408, 429 or at least 500, and
                                // readCache returns non-null. For example, a 404 GET throws
                                // "Server error 404", while a 503 GET with a cached entry returns
                                // that element.
                                throw new ApiException(errorMessage != null ? "Server error " + response.code() + ": " + errorMessage : "Server error " + response.code(), response.code());
                            }
                        } else {
                            // Text for which e2.q_2.P0 holds becomes JsonNull; any other text that
                            // fails to parse becomes IOException "Unexpected response (not JSON)".
                            if (e2.q_2.P0(string)) {
                                jsonElement = JsonNull.INSTANCE;
                            } else {
                                try {
                                    jsonElement = Json.Default.parseToJsonElement(string);
                                } catch (Exception e) {
                                    throw new IOException("Unexpected response (not JSON)");
                                }
                            }
                            // Only successful GETs write the raw body to cacheFile(key), creating
                            // parent folders first. A failed write goes to K1.G_2.q and the parsed
                            // element is still returned.
                            if (method.equals("GET")) {
                                try {
                                    ApiClientCompanion companion = ApiClient.Companion;
                                    File file = apiClient.cacheFile(key);
                                    if (file != null) {
                                        File parentFile = file.getParentFile();
                                        if (parentFile != null) {
                                            parentFile.mkdirs();
                                        }
                                        Q0.c_2.n0(file, string);
                                    }
                                } catch (Throwable th) {
                                    K1.G_2.q(th);
                                }
                                apiClient.usingCache = false;
                            }
                        }
                    } catch (Throwable th) {
                        // Passes the response and the error to Q0.j_2.w before the error
                        // propagates; the success path makes the same call with null.
                        try {
                            throw th;
                        } finally {
                            Q0.j_2.w(response, th);
                        }
                    }
                    Q0.j_2.w(response, null);
                    return jsonElement;
                }
                default:
                    return PlotUiKt.onPlotAction(this.flag, (PDash) this.first, (L.j0) this.second, (L.j0) this.third, (L.j0) this.fourth);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Lets checked exceptions such as IOException leave invoke(), which declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown as is; the return
        // type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
