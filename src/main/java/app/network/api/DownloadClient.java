/*
 * Runs HTTP file downloads through one shared OkHttp client on a cached thread pool, and tells a
 * caller-supplied callback from the worker thread, not the main thread. download() queues
 * transfer(), which builds the request, registers its Call in running under the request id,
 * streams the body to disk and ends with an onFinish. cancel() and transfer() coordinate through
 * the running map and the cancelled set, so a cancel still stops the Call whether it arrives
 * before, during or after the Call is registered.
 */
package app.network.api;

import com.torsavex.awesome.file.download.protocol.FileResponse;
import com.torsavex.awesome.file.download.protocol.Response.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.task.DownloadRequest;
import download.util.RequestSigner;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs downloads on a background thread: a GET of the request's URL (signed with the storage keys
 * when the request is a token download, isForceRestart), written to the request's temp file
 * (getFileSave), with progress at each whole percent and one onFinish telling how it ended.
 */
public final class DownloadClient {

    /**
     * Both methods run on the executor thread; onProgress carries the total and the bytes written
     * so far.
     */
    public interface DownloadCallback {
        /** The transfer ended; resp.getState() is OK when the whole body is in the temp file. */
        void onFinish(DownloadRequest request, FileResponse resp);

        void onProgress(DownloadRequest request, FileResponse resp);
    }

    /**
     * One shared instance, so request ids in running and cancelled are shared by every caller.
     */
    private static final DownloadClient instance = new DownloadClient();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Each download gets its own thread, and idle threads are reused; nothing limits how many run
     * at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The Call of each request id while its transfer runs; transfer's finally removes it, and so
     * does cancel.
     */
    private final Map<Integer, Call> running = new ConcurrentHashMap<>();
    /**
     * Ids asked to stop, so a cancel that comes before the Call exists still takes effect.
     */
    private final Set<Integer> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    private DownloadClient() {
    }

    public static DownloadClient getInstance() {
        return instance;
    }

    public void download(final DownloadRequest req, final DownloadCallback callback) {
        // Clears a cancel left from an earlier run of the same id, so the new download is not
        // stopped at once.
        cancelled.remove(req.getId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(req, callback);
            }
        });
    }

    /** Stops the running download with this id; it then finishes as REQUEST_FAILED. */
    public void cancel(int id) {
        // Mark first, then cancel any registered Call; transfer registers first and then checks
        // the mark, so one side always sees the other.
        cancelled.add(id);
        Call call = running.remove(id);
        if (call != null) {
            call.cancel();
        }
    }

    private void transfer(DownloadRequest req, DownloadCallback callback) {
        long total = 0;
        long done = 0;
        try {
            // A malformed URL makes HttpUrl.get throw IllegalArgumentException, which the catch
            // below reports as REQUEST_FAILED with code -1.
            HttpUrl url = HttpUrl.get(req.getUrl());
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : req.getSpecialHeadersMap().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Signed requests get an Authorization from RequestSigner over GET, the encoded path,
            // the special headers and the query (first value per name), with no form fields.
            if (req.isForceRestart()) {
                Map<String, String> query = new HashMap<>();
                for (String name : url.queryParameterNames()) {
                    query.put(name, url.queryParameter(name));
                }
                builder.header("Authorization", RequestSigner.buildAuthorization("GET", "", "",
                        url.encodedPath(), req.getSpecialHeadersMap(), query, null));
            }
            Call call = client.newCall(builder.build());
            // Registered before execute so that cancel can reach the Call.
            running.put(req.getId(), call);
            // Covers a cancel that came between download() and the put; the cancelled Call then
            // fails in execute with an IOException.
            if (cancelled.contains(req.getId())) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body ends with the server's code and message and
                // sizes of 0.
                if (!response.isSuccessful() || body == null) {
                    callback.onFinish(req, new FileResponse(State.REQUEST_FAILED, response.code(),
                            response.message(), 0, 0));
                    return;
                }
                // contentLength is -1 when the server sends no length.
                total = body.contentLength();
                File temp = new File(req.getFileSave());
                if (temp.getParentFile() != null) {
                    temp.getParentFile().mkdirs();
                }
                int percent = -1;
                // FileOutputStream truncates any existing temp file, so each run starts from byte
                // 0.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: with a total of 200000, the first 8192 bytes give 819200/200000
                        // = 4, so progress fires. With an unknown total the value stays 0, so only
                        // the first chunk reports progress.
                        int now = total > 0 ? (int) (done * 100 / total) : 0;
                        if (now != percent) {
                            percent = now;
                            callback.onProgress(req, new FileResponse(State.OK, 0, "", total, done));
                        }
                    }
                }
                // With no length known, the bytes written are reported as the total.
                callback.onFinish(req, new FileResponse(State.OK, 0, "", total > 0 ? total : done, done));
            }
        } catch (IOException | IllegalArgumentException e) {
            // Cancellation lands here too; total and done hold what was reached, and a null
            // message becomes the text "null".
            callback.onFinish(req, new FileResponse(State.REQUEST_FAILED, -1, String.valueOf(e.getMessage()), total, done));
        } finally {
            // The Call entry is dropped however the transfer ended.
            running.remove(req.getId());
        }
    }
}
