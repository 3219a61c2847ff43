/*
 * Checks AdapterConfig lookups. Adapters print as lists of @-joined triples, and an action missing
 * from the file is expected to report that it does not exist, that it is switched on, and an empty
 * description and default.
 */
package com.ai.ipu.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reads the example's adapter/example.xml.
 */
public class AdapterConfigTest {

    @Test
    public void adapters() throws Exception {
        assertTrue(AdapterConfig.isExist("QueryContacts"));
        assertEquals("[USER_NAME@userName@string]", AdapterConfig.getRequestAdapter("QueryContacts").toString());
        assertEquals("[NAME@NAME@string, phone@phone@number]",
                AdapterConfig.getResponseAdapter("QueryContacts").toString());
        assertEquals("contacts of the user", AdapterConfig.getDesc("QueryContacts"));
        assertEquals("[]", AdapterConfig.getDefault("QueryContacts"));
        assertTrue(AdapterConfig.isSwitch("QueryContacts"));
        // Login is expected to have its switch off and an empty default.
        assertFalse(AdapterConfig.isSwitch("Login"));
        assertEquals("", AdapterConfig.getDefault("Login"));

        assertFalse(AdapterConfig.isExist("Unknown"));
        // An unknown action is expected to read as switched on.
        assertTrue(AdapterConfig.isSwitch("Unknown"));
        assertEquals("", AdapterConfig.getDesc("Unknown"));
        assertEquals("", AdapterConfig.getDefault("Unknown"));
    }
}
