package com.norrorix.work.jiumanstore.ui.user.share;

import android.content.Context;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a spread code for one image. The callback receives the raw response with
 * isSuccess true only when success is true and code equals 200; otherwise an error text with false.
 */
public class SpreadCodeRequest {

    /**
     * Adding the creation time to the tag keeps log lines from separate requests apart.
     */
    private final String tag = "trh" + getClass().getSimpleName() + System.currentTimeMillis();

    private Context context;
    private final String imageId;
    private SpreadCodeCallback callback;

    public SpreadCodeRequest(Context context,
                             String imageId,
                             SpreadCodeCallback callback) {
        this.context = context;
        this.imageId = imageId;
        this.callback = callback;
    }

    public void requestSpreadCode() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "Spread");
        params.put("a", "GenerateSpreadCode");
        params.put("imageid", imageId);
        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php")
                .params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception exception) {
                        // On network failure the callback gets the exception text with isSuccess
                        // false.
                        callback.onResult(exception.toString(), false);
                        AppUtils.showToast(context, exception.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            // A reply with success false or another code shows msg as a toast and
                            // gives the callback msg with false. A missing success key, code or msg
                            // throws and falls into the JSON catch.
                            if (success && jsonObject.getInt("code") == 200) {
                                callback.onResult(response, true);
                            } else {
                                AppUtils.showToast(context, jsonObject.getString("msg"));
                                callback.onResult(jsonObject.getString("msg"), false);
                            }
                        } catch (JSONException e) {
                            // A parse failure is toasted and given to the callback like a network
                            // failure.
                            AppUtils.showToast(context, e.toString());
                            callback.onResult(e.toString(), false);
                        }
                    }
                });
    }

    public interface SpreadCodeCallback {
        void onResult(final String result, boolean isSuccess);
    }

}
