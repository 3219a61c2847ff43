/* Stand-in for an outside library (the maker's common data types), written for this project: only the members it calls. */
package com.ailk.common.data;

import java.util.List;

public interface IDataset extends List<Object> {
}
