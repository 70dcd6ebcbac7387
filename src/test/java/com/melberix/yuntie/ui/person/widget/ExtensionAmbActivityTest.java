/*
 * Tests for the promotion ambassador screen and its ShareWindow. A QQ share writes the share
 * image, toasts completion and sends a "spread" report to the socket; spreads counts those reports
 * by type. The first test also checks the WeChat entries, which together leave one type "1"
 * report, and the how-to-forward dialog. The rest build ShareWindow directly: from a content map,
 * with a caller's QQ listener, or with an IWeiboShareAPI that counts requests.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.view.NavigationBar;
import com.melberix.yuntie.view.ShareWindow;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtensionAmbActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private ServiceController<MinaService> socket;
    private PersonalFragment tab;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        tab = Member.personTab();
        socket = Linked.socket(m.backend);
    }

    @After
    public void tearDown() {
        socket.destroy();
        m.backend.stop();
    }

    private int spreads(String type) {
        int n = 0;
        for (JsonObject o : m.backend.socket.received) {
            // Matches compact JSON as Gson prints it, with no spaces around the colon.
            if (o.toString().contains("\"action\":\"spread\"") && o.toString().contains("\"type\":\"" + type + "\"")) n++;
        }
        return n;
    }

    private PopupWindow shareWindow(ExtensionAmbActivity a) {
        NavigationBar nav = a.getNavigationBar();
        // The share button is the navigation bar's last child, and it opens the popup whose
        // visibility is checked.
        nav.getChildAt(nav.getChildCount() - 1).performClick();
        PopupWindow w = shadowOf(app).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w;
    }

    @Test
    public void sharesTheServersImageToQqAndReportsIt() {
        // Storage is granted first so the share image can be written to the splash directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Member.tap(tab.getView(), "推广大使");
        ExtensionAmbActivity a = Member.open(ExtensionAmbActivity.class).get();

        PopupWindow w = shareWindow(a);
        w.getContentView().findViewById(R.id.tv_pop_wechat).performClick();
        // A tap on an entry closes the window, which is why shareWindow reopens it before every
        // later tap.
        assertFalse(w.isShowing());
        shareWindow(a).getContentView().findViewById(R.id.tv_pop_wxfriend).performClick();

        shareWindow(a).getContentView().findViewById(R.id.tv_pop_qq).performClick();
        Async.until(() -> spreads("2") == 1);
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
        assertEquals(1, spreads("1"));
        // The QQ share saves its image under the splash directory as share_QQ.jpg.
        assertTrue(new File(SDCardUtil.getSplashBgDir(), "share_QQ.jpg").length() > 0);

        Member.tap(a, "如何转发");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Member.tap(Member.dialog(), "知道了");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWindowBuiltFromAMapSharesToQqOnTap() throws Exception {
        ExtensionAmbActivity a = Robolectric.buildActivity(ExtensionAmbActivity.class).setup().get();
        File image = new File(SDCardUtil.getSplashBgDir(), "share_map.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The map carries empty title, text and link and the path of a three-byte image written
        // just above.
        ShareWindow w = new ShareWindow(a, ParamsUtils.shareContent("", "", "", image.getAbsolutePath()));
        w.showAtDecorView();
        w.getContentView().findViewById(R.id.tv_pop_qq).performClick();
        Async.until(() -> spreads("2") == 1);
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallersQqListenerHearsTheShare() {
        ExtensionAmbActivity a = Robolectric.buildActivity(ExtensionAmbActivity.class).setup().get();
        // A one-element array lets the anonymous listener record whichever callback arrives.
        Object[] heard = new Object[1];
        ShareWindow w = new ShareWindow(a, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                heard[0] = response;
            }

            @Override
            public void onError(UiError error) {
                heard[0] = error;
            }

            @Override
            public void onCancel() {
            }
        }, v -> { });
        // The image path names a file that was never created, so once the main looper idles the
        // listener receives a UiError.
        w.shareQQ(ParamsUtils.shareContent("", "", "", new File(app.getFilesDir(), "none.jpg").getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard[0] instanceof UiError);
    }

    @Test
    public void aWeiboShareSendsOneRequest() {
        ExtensionAmbActivity a = Robolectric.buildActivity(ExtensionAmbActivity.class).setup().get();
        int[] sent = new int[1];
        // Both sendRequest overloads count, so the test sees one request whichever one shareSina
        // uses.
        IWeiboShareAPI weibo = new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return ++sent[0] > 0;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                return ++sent[0] > 0;
            }
        };
        HashMap<String, Object> map = ParamsUtils.shareContent("推广", "云贴", "http://example.com/s", "");
        new ShareWindow(a, map, null, weibo).shareSina(map);
        assertEquals(1, sent[0]);
    }
}
