/*
 * Each test calls post, which fires one request and blocks in waitFor until a callback fills
 * result or error. The assertions then read those shared fields. The server and waitFor come from
 * AppHost. The first test must keep its order, because the logins use the account that register
 * creates.
 */
package com.bradalin.common.util.http;

import android.os.Looper;

import com.bradalin.common.dto.BaseVo;
import com.bradalin.iot.model.LoginInfoVo;
import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.AppHost;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** HttpUtil against the cloud replacement: the reply parsed and handed on on the main thread. */
public class HttpUtilTest extends AppHost {

    private static final String SERVER = "http://www.app-server.example:443/camera/app/v1/";
    private static final Type LOGIN = new TypeToken<BaseVo<LoginInfoVo>>() {}.getType();

    private Object result;
    private Exception error;

    private void post(String path, JSONObject body, Type type) {
        // The fields are reused between calls, so a value left over from the last call would end
        // waitFor at once.
        result = null;
        error = null;
        HttpUtil.getInstance().post(SERVER + path, body, type, new HttpCallback() {
            public void onSuccess(String url, Object o) {
                // Success must be delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = o;
            }

            public void onError(String url, Exception e) {
                error = e;
            }
        });
        waitFor(() -> result != null || error != null);
    }

    @Test
    public void repliesAreParsedAndRefusalsCarryTheServersCode() throws Exception {
        post("register", new JSONObject().put("email", "ann@example.com").put("password", "secret1"), LOGIN);
        // 2000 is the code in the reply body for success. A refusal also arrives through
        // onSuccess, with the server's own code and message, such as 1003.
        assertEquals(2000, ((BaseVo<?>) result).getCode());

        post("userLogin", new JSONObject().put("email", "ann@example.com").put("password", "secret1"), LOGIN);
        BaseVo<LoginInfoVo> vo = (BaseVo<LoginInfoVo>) result;
        assertEquals(2000, vo.getCode());
        assertNotNull(vo.getResult().getUser().getToken());

        post("userLogin", new JSONObject().put("email", "ann@example.com").put("password", "nope"), LOGIN);
        assertEquals(1003, ((BaseVo<?>) result).getCode());
        assertEquals("Wrong password", ((BaseVo<?>) result).getMessage());
    }

    @Test
    public void noServerGoesToOnError() throws Exception {
        // With the server stopped, the request cannot connect, so only onError runs.
        server.stop();
        post("userLogin", new JSONObject().put("email", "ann@example.com").put("password", "secret1"), LOGIN);
        assertNull(result);
        assertNotNull(error);
    }
}
