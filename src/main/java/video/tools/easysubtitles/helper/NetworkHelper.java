package video.tools.easysubtitles.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.net.UploadRequest;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Calls the translation web service. Each call runs on a background thread and delivers the JSON
 * answer, or the failure, on the main thread, so observers may touch views.
 */
public class NetworkHelper {

    /**
     * A system property holding a service root such as "http://127.0.0.1:8080". When set, the
     * service addresses keep their path and are sent to this root instead.
     */
    public static final String SERVICE_ROOT_PROPERTY = "easysubtitles.service.root";

    private static final Scheduler BACKGROUND = Schedulers.from(Executors.newCachedThreadPool());

    private final Scheduler mainThread;

    /**
     * The context is not needed for the calls themselves.
     */
    public NetworkHelper(Context context) {
        mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }

    /**
     * Gives the address to call for a service address written in the code: the address itself, or
     * its path under the root that SERVICE_ROOT_PROPERTY names.
     */
    public static String serviceUrl(String url) {
        String root = System.getProperty(SERVICE_ROOT_PROPERTY);
        if (root == null || root.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-z]+://[^/]+", root);
    }

    public Observable<JSONObject> fetchJson(final String url) {
        return deliver(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return readJson((HttpURLConnection) new URL(url).openConnection());
            }
        });
    }

    public Observable<JSONObject> postJson(final String url, final JSONObject data) {
        return deliver(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                return readJson(connection);
            }
        });
    }

    /**
     * Sends the subtitle file as the "file" field of a multipart/form-data POST.
     */
    public Observable<JSONObject> uploadSubtitle(final String url, final String path) {
        return deliver(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                UploadRequest request = new UploadRequest(url).addFile("file", new File(path));
                return readJson(request.send(new UploadRequest.ProgressListener() {
                    @Override
                    public void onProgress(long written, long total) {
                        Log.d("ES_NETWORK_H", "Uploaded " + written + " of " + total + " bytes");
                    }
                }));
            }
        });
    }

    private Observable<JSONObject> deliver(Callable<JSONObject> call) {
        return Observable.fromCallable(call).subscribeOn(BACKGROUND).observeOn(mainThread);
    }

    /**
     * An answer other than 2xx is an error; a body that is not a JSON object is an error too.
     */
    private static JSONObject readJson(HttpURLConnection connection) throws Exception {
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
