/*
 * Runs HttpMgr against a local MockWebServer and checks the hooks. The encrypt hook rewrites
 * outgoing JSON bodies, the decrypt hook rewrites response text before it is parsed, and the
 * header hook adds headers. Without hooks, JSON and binary bodies go out untouched, and a missing
 * base URL is rejected. Further tests check that DataRepository caches Retrofit services shared by
 * AbsModel and AbsViewModel, that a cleared ViewModel disposes its work, the error-text fallbacks,
 * and download progress reporting. HttpMgr is a singleton, so start() resets the base URL and all
 * three hooks before each test.
 */
package cn.sh.ideal.lib.ydl.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.base.AbsModel;
import cn.sh.ideal.lib.ydl.base.AbsViewModel;
import cn.sh.ideal.lib.ydl.base.DataRepository;
import cn.sh.ideal.lib.ydl.http.download.DownloadResponseBody;
import cn.sh.ideal.lib.ydl.http.download.OnDownloadListener;
import cn.sh.ideal.lib.ydl.http.observer.ErrorCodeUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class HttpMgrTest {

    /**
     * A Retrofit interface whose relative paths resolve against the server's root URL set in
     * start().
     */
    public interface EchoApi {
        @POST("echo")
        Observable<Reply> echo(@Body Map<String, Object> body);

        @POST("upload")
        Observable<Reply> upload(@Body RequestBody file);
    }

    /**
     * An empty public static subclass, so that NewInstanceFactory can create it by reflection.
     */
    public static class MeetingModel extends AbsViewModel {
    }

    /**
     * The JSON key "ok" in every mocked response fills this field.
     */
    public static class Reply {
        String ok;
    }

    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Nulls clear any hooks left by an earlier test on the shared singleton.
        HttpMgr.getInstance().withBaseUrl(server.url("/").toString())
                .withRequestEncrypt(null).withResponseDecrypt(null).withSetHeader(null);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void encryptsRequestsDecryptsResponsesAndSetsHeaders() throws Exception {
        // The encrypt hook wraps the body text, the decrypt hook strips the "DEC:" prefix, and the
        // header supplier adds one token header.
        HttpMgr.getInstance()
                .withRequestEncrypt(body -> "ENC(" + body + ")")
                .withResponseDecrypt(body -> body.replace("DEC:", ""))
                .withSetHeader(() -> Collections.singletonMap("token", "t-1"));
        server.enqueue(new MockResponse().setBody("DEC:{\"ok\":\"是\"}"));

        // blockingFirst waits for the single response, so the asserts run after the call
        // completes.
        Reply reply = HttpMgr.getInstance().createApi(EchoApi.class).echo(Collections.singletonMap("cid", "1001")).blockingFirst();

        assertEquals("是", reply.ok);
        RecordedRequest request = server.takeRequest();
        // The encrypt hook receives the map already serialized to JSON, and its return value is
        // sent as the body.
        assertEquals("ENC({\"cid\":\"1001\"})", request.getBody().readUtf8());
        assertEquals("t-1", request.getHeader("token"));
        // The Content-Type stays JSON even though the body text is no longer JSON.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void withoutHooksTheBodyGoesOutUnchanged() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":\"yes\"}"));
        assertEquals("yes", HttpMgr.getInstance().createApi(EchoApi.class).echo(Collections.singletonMap("a", 1)).blockingFirst().ok);
        RecordedRequest request = server.takeRequest();
        // The integer 1 must serialize as 1, not 1.0.
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertNull(request.getHeader("token"));

        // Bytes that are no UTF-8 text go out as they are.
        byte[] file = {(byte) 0xFF, (byte) 0xFE, 0, (byte) 0x80, 'A'};
        server.enqueue(new MockResponse().setBody("{\"ok\":\"up\"}"));
        // An octet-stream body must reach the server byte for byte.
        HttpMgr.getInstance().createApi(EchoApi.class).upload(RequestBody.create(file, MediaType.get("application/octet-stream"))).blockingFirst();
        assertArrayEquals(file, server.takeRequest().getBody().readByteArray());

        // With the base URL cleared, createApi throws a RuntimeException with this exact message.
        // The next start() sets the URL again.
        HttpMgr.getInstance().withBaseUrl(null);
        try {
            HttpMgr.getInstance().createApi(EchoApi.class);
            fail("an API with no base URL must not be created");
        } catch (RuntimeException expected) {
            assertEquals("必须设置BASE_URL", expected.getMessage());
        }
    }

    @Test
    public void repositoryCachesServicesAndViewModelDisposesOnClear() {
        EchoApi api = DataRepository.getInstance().getRetrofitService(EchoApi.class);
        // A second lookup returns the cached instance, and AbsModel and the ViewModel reach the
        // same cache.
        assertSame(api, DataRepository.getInstance().getRetrofitService(EchoApi.class));
        assertSame(api, new AbsModel().getRetrofitService(EchoApi.class));

        ViewModelStore store = new ViewModelStore();
        // The store creates MeetingModel. store.clear() then triggers the model's cleanup, which
        // must dispose every Disposable added to it.
        AbsViewModel model = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(MeetingModel.class);
        assertSame(api, model.getRetrofitService(EchoApi.class));
        Disposable work = Disposables.empty();
        model.addDisposable(work);
        store.clear();
        assertTrue(work.isDisposed());
    }

    @Test
    public void errorCodesWithoutAStringFallBack() {
        // Resolving error text needs the application context that init provides.
        YdlUtil.init(RuntimeEnvironment.getApplication());
        // No string exists for -1, so the fallback text is returned.
        assertEquals("未定义 y_error__1", ErrorCodeUtil.getString(-1));
        // When no string exists for the code, the supplied default is returned.
        assertEquals("网络错误", ErrorCodeUtil.getString(404, "网络错误"));
    }

    @Test
    public void downloadBodyReportsProgress() throws Exception {
        List<Integer> progress = new ArrayList<>();
        OnDownloadListener listener = new OnDownloadListener() {
            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        };
        // Reading all 20000 bytes reports integer percentages. The last value is 100 and the first
        // is below 100, so progress arrives in several steps.
        ResponseBody body = new DownloadResponseBody(ResponseBody.create(new byte[20000], MediaType.get("application/octet-stream")), listener);
        assertEquals(20000, body.bytes().length);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.get(0) < 100);

        // A body of unknown length (-1) or of none reports no percentage.
        progress.clear();
        // Declared length -1: the body is still read in full, but no percentage can be computed.
        Buffer unknown = new Buffer().write(new byte[3000]);
        assertEquals(3000, new DownloadResponseBody(ResponseBody.create(unknown, null, -1), listener).bytes().length);
        // An empty body reads zero bytes and reports nothing either.
        assertEquals(0, new DownloadResponseBody(ResponseBody.create(new byte[0], null), listener).bytes().length);
        assertTrue(progress.isEmpty());
    }
}
