/*
 * Each test runs a local Backend stub, posts to its logout endpoint through HttpManager and waits
 * until the Result callback has fired. The post helper chooses between post and postNoToast, and
 * the tests check when each one shows a toast on failure. setUp clears SPUtil so that no token
 * survives from an earlier test.
 */
package com.melberix.yuntie.network;

import android.app.Application;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private static final String LOGOUT = "https://api.app.example/v3/login/logout";
    private Backend backend;
    private Application app;

    /** Keeps what the callback got. */
    private static class Result extends IJSONCallback {
        Object bean;
        Integer code;
        String desc;

        @Override
        public void onSuccess(Object obj) {
            bean = obj;
        }

        @Override
        public void onFailure(int code, String errorInfo) {
            this.code = code;
            desc = errorInfo;
        }

        boolean done() {
            // Done once either callback has run; Async.until in post polls this.
            return bean != null || code != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
        app = RuntimeEnvironment.getApplication();
        SPUtil.clear(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Result post(boolean toast) {
        Result r = new Result();
        if (toast) {
            HttpManager.getInstance().post(app, LOGOUT, true, null, r, Object.class);
        } else {
            HttpManager.getInstance().postNoToast(app, LOGOUT, true, null, r, Object.class);
        }
        Async.until(r::done);
        return r;
    }

    @Test
    public void statusOtherThanOneIsAFailureWithTheServerMessage() {
        // The token from a fresh sign-in makes the first logout succeed. The second post reuses
        // that stored token after the logout, and the backend's status 301 reaches onFailure as
        // the code, with the server's text as the description.
        SPUtil.putString(app, SPUtil.TOKEN, backend.accounts.signIn("13800138000"));
        assertNotNull(post(true).bean);

        Result again = post(true);
        assertEquals(Integer.valueOf(301), again.code);
        assertEquals("请先登录", again.desc);
        // Even with toast enabled, this failure shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unreachableServerGives650() {
        // With the backend stopped the request cannot connect, and the failure code is
        // HttpManager.NO_NETWORK.
        backend.stop();
        Result r = post(false);
        assertEquals(Integer.valueOf(HttpManager.NO_NETWORK), r.code);
        assertNull(ShadowToast.getLatestToast());

        // Only post shows a toast for this failure, and its text is the same description the
        // callback received.
        assertEquals(Integer.valueOf(HttpManager.NO_NETWORK), post(true).code);
        assertEquals(r.desc, ShadowToast.getTextOfLatestToast());
    }
}
