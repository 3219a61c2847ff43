/* Stand-in for an outside library (the maker's common data types), written for this project: only the members it calls. */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;

import java.util.HashMap;

import com.alibaba.fastjson.JSON;

public class DataMap extends HashMap<String, Object> implements IData {

    private static final long serialVersionUID = 1L;

    public DataMap() {
    }

    /**
     * Built from the text of a JSON object.
     */
    public DataMap(String json) {
        putAll(JSON.parseObject(json));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
