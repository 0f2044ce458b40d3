package com.norrorix.work.jiumanstore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrorix.work.jiumanstore.a.MyApplication;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.StoragePath;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;

import backend.Backend;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** What the job tests share: the backend replacement, waiting for its replies, and a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Backend backend() {
        return Backend.start();
    }

    /** Idles the main looper while replies arrive, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails after 10 s instead
            // of spinning.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                // Lets the network threads deliver replies, which the next idle then runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs what the last reply posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a view as a user does: after the app's double-click guard (530 ms) has passed. */
    public static void tap(View view) {
        try {
            // 600 ms is more than the 530 ms guard, so the click is never swallowed as a double
            // click.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick returns false for a view with no click listener, which fails the test.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the activity has started one of this class (other intents are passed over) and returns its intent. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent[] found = {null};
        waitUntil(() -> {
            // Drains every started intent and keeps the last match. Intents passed over here are
            // gone for later checks.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Holds the app's next reply for the action until the latch opens, as a slow server does. */
    public static void holdReply(String action, CountDownLatch latch) {
        // Blocks the OkHttp thread inside the interceptor, not the test thread. If the latch never
        // opens, the request never completes.
        replyOnce(action, body -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return body;
        });
    }

    /**
     * Hands the app's next request for the action (parameter a) a changed reply: edit gets the backend's
     * body and returns the one the app sees; a null edit fails the request as a lost connection.
     */
    public static void replyOnce(String action, UnaryOperator<String> edit) {
        MyApplication app = MyApplication.getInstance();
        // Each call gives a one-shot edit. Only the first matching request is changed, and the
        // interceptor stays on the client afterwards.
        boolean[] used = {false};
        // Only requests made through app.httpClient after this call pass through the interceptor.
        // Each call stacks one more interceptor.
        app.httpClient = app.httpClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            String a = request.url().queryParameter("a");
            if (request.body() instanceof FormBody) {
                FormBody form = (FormBody) request.body();
                for (int i = 0; i < form.size(); i++) {
                    // A form field a overrides the query parameter a, and the last such field
                    // wins.
                    a = form.name(i).equals("a") ? form.value(i) : a;
                }
            }
            if (used[0] || !action.equals(a)) {
                return chain.proceed(request);
            }
            used[0] = true;
            if (edit == null) {
                // Thrown before proceed, so the backend never sees the failed request.
                throw new IOException("网络不可用");
            }
            Response response = chain.proceed(request);
            String body = edit.apply(response.body().string());
            // The original body is consumed by string(), so a new body with the same content type
            // replaces it.
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }).build();
    }

    /** Forgets FileProvider's cached roots: each test has its own external storage folder. */
    public static void resetFileProvider() {
        try {
            // Reaches a private field by name; if FileProvider has no such field, the test fails
            // with AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user with a password straight at the backend (SMS code, then updateuser). */
    public static void register(String phone, String password) {
        Backend backend = backend();
        post("c=sendMessage&a=sendSms&mobile=" + phone);
        JSONObject user = JSON.parseObject(post("c=User&a=loginByMobile&mobile=" + phone + "&code=" + backend.lastSmsCode(phone)));
        // Uses the id from the loginByMobile reply. The password is stored encoded with
        // PasswordEncoder.
        post("c=User&a=updateuser&id=" + user.getString("id") + "&uname=u" + phone + "&password=" + PasswordEncoder.encode(password));
    }

    private static String post(String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://edu.store.example:8081/indexapp.php").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter reads the whole reply as one token. An empty reply throws.
                return scanner.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers the user, sets the storage root as the splash screen does, then signs in on the login
     * screen with the password; returns the login screen.
     */
    public static LoginsActivity signIn(String phone) {
        register(phone, "123456");
        LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        // Set before signing in, as the splash screen would have set it.
        StoragePath.setParentPath(login, Environment.getExternalStorageDirectory() + File.separator);
        tap(login.findViewById(R.id.type_text));
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.sms_edit)).setText("123456");
        // The password typed here matches the one registered above.
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> AppUtils.isLoggedIn(login));
        return login;
    }
}
