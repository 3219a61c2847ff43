/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file;

import java.io.File;

/**
 * Callbacks of a FileRecursion walk.
 */
public interface IFileOperation {

    void fileDo(File file) throws Exception;

    void dirDo(File file) throws Exception;

    void beforeDirDo(File file) throws Exception;

    boolean fileFliter(File dir, String name);

    boolean dirFliter(File dir, String name);
}
