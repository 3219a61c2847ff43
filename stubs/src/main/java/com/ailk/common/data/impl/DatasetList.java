/* Stand-in for an outside library (the maker's common data types), written for this project: only the members it calls. */
package com.ailk.common.data.impl;

import com.ailk.common.data.IDataset;

import java.util.ArrayList;

import com.alibaba.fastjson.JSON;

public class DatasetList extends ArrayList<Object> implements IDataset {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
