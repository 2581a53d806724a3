package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AccountStandIn;
import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTransportTest {
    private LoopbackServer server;
    private AccountStandIn account;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, "transport-key");
        token = account.issueToken(account.addUser("13800000009", "pass1234", "玩家"));
        RequestSigner.setKey("transport-key");
        AppConfig.putCommonHeader("X-Device-Id", "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedFormPostReachesServerWholeAndAnswersItsBean() throws Exception {
        String body = "token=" + token + "&content=" + URLEncoder.encode("充值未到账 & 重试", "UTF-8");
        BaseResponse answer = (BaseResponse) execute(new HttpRequest("POST", server.baseUrl() + "/v1/feedback", body, BaseResponse.class));
        assertEquals(0, answer.getCode());
        assertEquals("提交成功", answer.getMsg());
        assertEquals("充值未到账 & 重试", account.feedback().get(0).get("content"));
        assertEquals("device-1", server.calls().get(0).header("X-Device-Id"));
    }

    @Test
    public void httpErrorStatusReachesOnException() {
        Object answer = execute(new HttpRequest("GET", server.baseUrl() + "/v1/no_such_call?token=" + token, null, BaseResponse.class));
        assertEquals(Exception.class, answer.getClass());
    }

    /** What the callback received: the bean, or the exception. RequestTask runs on this thread. */
    private Object execute(HttpRequest request) {
        AtomicReference<Object> got = new AtomicReference<>();
        new RequestTask(new HttpUrlConnectionClient(), request, new ResultCallback<Object>() {
            @Override
            public void onFinish(Object result) {
                got.set(result);
            }

            @Override
            public void onException(Exception exception) {
                got.set(exception);
            }
        }).run();
        assertNotNull(got.get());
        return got.get();
    }
}
