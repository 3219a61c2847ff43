/*
 * Checks that transfData writes the X_RESULTCODE, X_RESULTINFO and X_RECORDNUM fields onto a map,
 * or onto the first row of a dataset, and returns other objects unchanged. It also checks that
 * getTemplateEngine picks an engine by its name and renders the same data, and that it throws for
 * a name it does not know.
 */
package com.ai.ipu.server.frame.handle.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.server.util.MobileServerException;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

import java.util.Arrays;

import org.junit.Test;

public class DefaultServletHandlerTest {

    private DefaultServletHandler handler = new DefaultServletHandler();

    @Test
    public void transfDataOfMaps() throws Exception {
        // A null input yields a new IData with code "0", info "NULL" and a record count of 0.
        IData empty = (IData) handler.transfData(null);
        assertEquals("0", empty.get("X_RESULTCODE"));
        assertEquals("NULL", empty.get("X_RESULTINFO"));
        assertEquals(0, empty.get("X_RECORDNUM"));

        IData data = new DataMap();
        data.put("X_RESULTCODE", "7");
        // The map is changed in place. A result code it already holds is kept, while the info
        // becomes "OK" and the count becomes 1.
        handler.transfData(data);
        assertEquals("7", data.get("X_RESULTCODE"));
        assertEquals("OK", data.get("X_RESULTINFO"));
        assertEquals(1, data.get("X_RECORDNUM"));

        assertSame("text", handler.transfData("text"));
    }

    @Test
    public void transfDataOfDatasets() throws Exception {
        IDataset rows = new DatasetList();
        // An empty dataset gains a first row, and that row holds a count of 1 rather than 0.
        handler.transfData(rows);
        assertEquals(1, ((IData) rows.get(0)).get("X_RECORDNUM"));

        rows = new DatasetList();
        rows.addAll(Arrays.asList(new DataMap(), new DataMap(), new DataMap()));
        handler.transfData(rows);
        // With three rows the count is 3. It is written into row 0 only, so row 1 stays empty.
        assertEquals(3, ((IData) rows.get(0)).get("X_RECORDNUM"));
        assertEquals("0", ((IData) rows.get(0)).get("X_RESULTCODE"));
        assertEquals(0, ((IData) rows.get(1)).size());
    }

    @Test
    public void templateEngines() throws Exception {
        // One data map feeds all three engines, each reading its own template file from the
        // classpath.
        IData data = new DataMap("{\"name\":\"Bob\",\"items\":[\"a\",\"b\"]}");
        assertTrue(handler.getTemplateEngine("mustable", "template/hello.html").render(data)
                .contains("Hello Bob</h1><ul><li>a</li><li>b</li>"));
        assertEquals("Hello Bob,a,b", handler.getTemplateEngine("beetl", "template/hello.btl").render(data).trim());
        assertEquals("Hello Bob,a,b", handler.getTemplateEngine("velocity", "template/hello.vm").render(data).trim());
    }

    @Test(expected = MobileServerException.class)
    public void unknownTemplateEngine() throws Exception {
        // "jsp" is not one of the engine names, so the call throws MobileServerException.
        handler.getTemplateEngine("jsp", "template/hello.html");
    }
}
