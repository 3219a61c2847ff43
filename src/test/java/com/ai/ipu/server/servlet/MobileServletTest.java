/*
 * Drives MobileServlet.service with mocked requests built from name/value pairs and returns what
 * the servlet wrote to a captured writer. Logging in yields a session id that later actions send
 * back. Data actions reply with JSON objects or arrays that carry result codes. The Account reply
 * is DES-encrypted Base64, and page requests return rendered template HTML.
 */
package com.ai.ipu.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ai.ipu.basic.cipher.DES;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * The example's actions and page through the servlet, as a phone or a browser sends them.
 */
public class MobileServletTest {

    /**
     * One servlet is shared by both tests and is initialised once before them.
     */
    private static MobileServlet servlet = new MobileServlet();

    @BeforeClass
    public static void init() throws Exception {
        servlet.init();
    }

    /**
     * Params alternate name, value, name, value. An odd count throws at params[i + 1]. A name that
     * is not given returns null from the mock.
     */
    static String call(String... params) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        for (int i = 0; i < params.length; i += 2) {
            when(request.getParameter(params[i])).thenReturn(params[i + 1]);
        }
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        // The servlet's writer goes into the StringWriter, so the reply can be read back with
        // toString.
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        servlet.service(request, response);
        return out.toString();
    }

    @Test
    public void dataActions() throws Exception {
        String sessionId = new DataMap(call("action", "Login", "data", "{\"USER_NAME\":\"alice\"}")).getString("SESSION_ID");
        // The reply is an array. Element 0 carries the result fields with a record count of 2, and
        // the data rows follow from element 1.
        JSONArray rows = JSON.parseArray(call("action", "QueryContacts", "sessionId", sessionId));
        assertEquals("0", rows.getJSONObject(0).getString("X_RESULTCODE"));
        assertEquals(2, rows.getJSONObject(0).getIntValue("X_RECORDNUM"));
        assertEquals("Bob", rows.getJSONObject(1).getString("NAME"));

        IData unknown = new DataMap(call("action", "QueryContacts", "sessionId", "123"));
        assertEquals("-100", unknown.getString("X_RESULTCODE"));
        assertEquals("会话对象为空,请重新登录", unknown.getString("X_RESULTINFO"));
        // Sending no sessionId at all is refused with "-100" as well.
        assertEquals("-100", new DataMap(call("action", "QueryContacts")).getString("X_RESULTCODE"));

        // Business errors come back as their own codes, 1001 and 2001, not as a thrown exception.
        IData failed = new DataMap(call("action", "Transfer"));
        assertEquals("1001", failed.getString("X_RESULTCODE"));
        assertEquals("余额不足", failed.getString("X_RESULTINFO"));
        assertEquals("2001", new DataMap(call("action", "Order", "data", "{\"ITEM\":\"book\"}")).getString("X_RESULTCODE"));

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, DES.getKey("testKey1"));
        // The Account body is Base64 of DES ciphertext made with the test key. Decrypting it gives
        // the JSON that holds BALANCE.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(call("action", "Account")));
        assertEquals("100", new DataMap(new String(plain, "UTF-8")).getString("BALANCE"));
    }

    @Test
    public void pages() throws Exception {
        assertTrue(call("page", "template/hello.html", "data", "{\"name\":\"Bob\",\"items\":[\"a\"]}")
                .contains("<h1>Hello Bob</h1><ul><li>a</li></ul>"));
        // A missing template is reported as plain text in the body.
        assertEquals("Template template/missing.html not found", call("page", "template/missing.html"));
    }
}
