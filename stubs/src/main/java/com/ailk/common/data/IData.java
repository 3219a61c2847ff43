/* Stand-in for an outside library (the maker's common data types), written for this project: only the members it calls. */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

    /**
     * The value as text, null when absent.
     */
    String getString(String name);
}
