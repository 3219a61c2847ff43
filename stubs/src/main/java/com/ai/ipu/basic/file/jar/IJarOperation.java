/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file.jar;

/**
 * Callbacks of a JarRecursion walk, given entry names such as "lua64/a.lua".
 */
public interface IJarOperation {

    boolean fileFliter(String name);

    boolean dirFliter(String name);

    void fileDo(String name) throws Exception;
}
