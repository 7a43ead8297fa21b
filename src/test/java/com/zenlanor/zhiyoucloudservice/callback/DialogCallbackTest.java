/*
 * Sends OkGo requests through a DialogCallback to a loopback HttpServer whose handler treats the
 * query string as the response code. A query of "1" returns a success envelope with a company
 * name, and any other value returns that code with the message "refused". request records the
 * body, the exception and completion in three slots, and checks the loading dialog before and
 * after. The test expects code 1 to parse as success and 1009 to end as an error toast with no
 * navigation. It expects 20010 to open ReLoginActivity.
 */
package com.zenlanor.zhiyoucloudservice.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpServer;
import com.zenlanor.zhiyoucloudservice.TestUtil;
import com.zenlanor.zhiyoucloudservice.activity.ReLoginActivity;
import com.zenlanor.zhiyoucloudservice.bean.CompanyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A DialogCallback request through OkGo to a local endpoint that answers the server's envelope. */
@RunWith(RobolectricTestRunner.class)
public class DialogCallbackTest {
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL later reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // For "/?1009" the raw query is "1009".
            String code = exchange.getRequestURI().getQuery();
            String json = "1".equals(code)
                    ? "{\"code\":1,\"msg\":\"\",\"data\":{\"name\":\"Acme\"}}"
                    : "{\"code\":" + code + ",\"msg\":\"refused\",\"data\":null}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200, so only the envelope's code decides between success
            // and error.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs one request with a loading dialog; returns [success body or null, error or null]. */
    private Object[] request(String code) {
        // Slot 2 is set only in onFinish, so waiting on it covers both outcomes.
        final Object[] result = new Object[3];
        OkGo.<LzyResponse<CompanyInfo>>get("http://127.0.0.1:" + server.getAddress().getPort() + "/?" + code)
                .execute(new DialogCallback<LzyResponse<CompanyInfo>>(activity, true) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CompanyInfo>> response) {
                        result[0] = response.body();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CompanyInfo>> response) {
                        // Calling super first keeps the base callback's error handling, the toast
                        // and the relogin start that the test checks.
                        super.onError(response);
                        result[1] = response.getException();
                    }

                    @Override
                    public void onFinish() {
                        // Calling super keeps the base class's finish handling, and the dialog is
                        // then expected to be hidden.
                        super.onFinish();
                        result[2] = true;
                    }
                });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestUtil.waitFor(() -> result[2] != null, 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return result;
    }

    @Test
    public void codeOneIsTypedSuccessOtherCodesAreErrors() throws Exception {
        Object[] ok = request("1");
        assertNull(ok[1]);
        assertEquals("Acme", ((LzyResponse<CompanyInfo>) ok[0]).data.getName());

        Object[] refused = request("1009");
        assertNull(refused[0]);
        String message = ((Throwable) refused[1]).getMessage();
        assertTrue(message, message.contains("错误代码：1009") && message.contains("refused"));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // An ordinary error code starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only the activity this code starts is checked, so the result is ignored.
        request("20010");
        Intent relogin = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReLoginActivity.class.getName(), relogin.getComponent().getClassName());
    }
}
