/*
 * Exercises the shared test server through two clients. A Retrofit registration-and-login flow
 * reads the image and SMS codes back from the server between steps. An OkGo call has its reply
 * parsed into the BasicResult envelope. The Retrofit calls block with blockingFirst, while the
 * OkGo callback has to be awaited on the main looper.
 */
package com.norberex.ly.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.okgogo.OKGoClient;
import com.lzy.okgo.model.Response;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.api.response.MainMallResponse;
import com.norberex.ly.server.LyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's Retrofit and OkGo clients, as RetrofitUtil.init builds them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @Test
    public void registeredUserLogsInAndWrongPasswordGetsErrorEnvelope() {
        LyServer server = TestServer.get();
        Apis api = RetrofitUtil.createApi(Apis.class);
        String phone = "13612340001";
        String password = MD5Util.encrypt("secret1" + Apis.PASSWORD_DELAY);

        // The image code comes first: the server keeps it per phone, and lastImageCode reads it
        // back for the SMS request. Closing releases the response body.
        api.getImageVerifyCode(phone, "register").blockingFirst().close();
        // Each step must answer code 0 before the next one can use what it created.
        assertEquals(0, api.sendRegistrationVerifyCode(phone, server.lastImageCode(phone)).blockingFirst().code);
        assertEquals(0, api.registration(phone, password, server.lastSmsCode(phone)).blockingFirst().code);

        BasicResult<User> login = api.login(phone, password, "").blockingFirst();
        assertTrue(login.isOk());
        assertNotNull(login.data.token);

        // A hash of a different secret has to fail login with a non-zero code and the server's
        // fixed error message.
        BasicResult<User> wrong = api.login(phone, MD5Util.encrypt("secret2" + Apis.PASSWORD_DELAY), "").blockingFirst();
        assertNotEquals(0, wrong.code);
        assertEquals("手机号或密码错误", wrong.message);
    }

    @Test
    public void okGoServiceCallParsesEnvelope() {
        TestServer.get();
        List<BasicResult<MainMallResponse>> replies = new ArrayList<>();
        OKGoClient.create(MallService.class).getMallTypeAndRecommend(1).execute(new JsonCallBack<BasicResult<MainMallResponse>>() {
            @Override
            public void onSuccess(Response<BasicResult<MainMallResponse>> response, BasicResult<MainMallResponse> result) {
                replies.add(result);
            }
        });
        // onSuccess runs on the main thread, so waitFor pumps the looper until the reply has been
        // added.
        TestServer.waitFor(() -> !replies.isEmpty());
        assertTrue(replies.get(0).data.getGoodsList().data.size() > 0);
    }
}
