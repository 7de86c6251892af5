package idn.dewa.wltoto.togelasiabet;

import android.os.AsyncTask;

import idn.dewa.wltoto.togelasiabet.utils.Constant;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a login to the backend. The reply is an error code ("0", "1", "3", "15") or the login page
 * URL.
 */
public class Connection {

    private static final String[] FIELDS = {"packagenumber", "packagename", "package", "username", "password", "uid"};

    /**
     * userdata holds, in order, the package number, package name, package code, user, password and
     * device id. Returns the reply's body, or null when the server can't be reached.
     */
    public String getConfiguration(String[] userdata) throws ExecutionException, InterruptedException {
        return new PostLogin().execute(userdata).get();
    }

    private static class PostLogin extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... userdata) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < FIELDS.length; i++) {
                form.add(FIELDS[i], String.valueOf(userdata[i]));
            }
            Request request = new Request.Builder()
                    .url(Constant.URL_LOGIN)
                    .post(form.build())
                    .build();

            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
