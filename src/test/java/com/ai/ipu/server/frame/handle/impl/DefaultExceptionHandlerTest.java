/*
 * Checks how DefaultExceptionHandler.dataError turns exceptions into result fields, and that an
 * action with an error method gets that method's result instead.
 */
package com.ai.ipu.server.frame.handle.impl;

import static org.junit.Assert.assertEquals;

import com.ai.ipu.server.util.MobileServerException;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class DefaultExceptionHandlerTest {

    private DefaultExceptionHandler handler = new DefaultExceptionHandler();

    private IData error(Exception e) throws Exception {
        // The string from dataError is parsed back into a DataMap so that its fields can be
        // asserted.
        return new DataMap(handler.dataError(e, "Transfer", null));
    }

    @Test
    public void resultCodes() throws Exception {
        IData own = error(new MobileServerException("余额不足", "1001", null));
        assertEquals("1001", own.getString("X_RESULTCODE"));
        assertEquals("余额不足", own.getString("X_RESULTINFO"));
        assertEquals("0", own.getString("X_RECORDNUM"));

        // A MobileServerException inside an InvocationTargetException, the form reflection
        // delivers it in, still supplies its own code.
        IData wrapped = error(new InvocationTargetException(new MobileServerException("m", "-100", null)));
        assertEquals("-100", wrapped.getString("X_RESULTCODE"));

        // Other exceptions get code -1 and the message of the innermost cause; here that is disk,
        // beneath two wrappers.
        IData target = error(new InvocationTargetException(new RuntimeException(new IOException("disk"))));
        assertEquals("-1", target.getString("X_RESULTCODE"));
        assertEquals("disk", target.getString("X_RESULTINFO"));

        IData other = error(new IllegalStateException("outer", new IOException("inner")));
        assertEquals("-1", other.getString("X_RESULTCODE"));
        assertEquals("inner", other.getString("X_RESULTINFO"));
    }

    @Test
    public void errorMethod() throws Exception {
        // The error method for Order receives the parsed data, so ITEM pen appears in the message.
        // With null data ITEM is absent, and it concatenates as null.
        IData handled = new DataMap(handler.dataError(new IllegalStateException(), "Order", "{\"ITEM\":\"pen\"}"));
        assertEquals("2001", handled.getString("X_RESULTCODE"));
        assertEquals("订单已转入人工处理: pen", handled.getString("X_RESULTINFO"));
        assertEquals("订单已转入人工处理: null",
                new DataMap(handler.dataError(new IllegalStateException(), "Order", null)).getString("X_RESULTINFO"));
    }
}
