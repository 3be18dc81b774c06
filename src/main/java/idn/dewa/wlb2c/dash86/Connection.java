package idn.dewa.wlb2c.dash86;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Sends the sign-in to the dash86 backend and hands back its answer.
public class Connection {

    // The backend's host; the system property dash86.host points the app at another one.
    public static String host() {
        return System.getProperty("dash86.host", "https://api.config-host.example");
    }

    private static final String[] KEYS = {"package_number", "package_name", "package", "user_id", "password", "uid"};

    // The server's answer to {package number, package name, package, user id, password, uid}, or null when unreachable.
    public String getConfiguration(String[] values) throws ExecutionException, InterruptedException {
        return new SendLogin().execute(values).get();
    }

    private static class SendLogin extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... values) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < KEYS.length; i++) {
                form.add(KEYS[i], values[i] == null ? "" : values[i]);
            }
            Request request = new Request.Builder()
                    .url(host() + "/auth/login.php")
                    .post(form.build())
                    .build();

            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
