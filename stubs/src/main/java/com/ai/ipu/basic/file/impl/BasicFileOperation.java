/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file.impl;

import com.ai.ipu.basic.file.IFileOperation;

import java.io.File;

/**
 * Accepts every file and folder and does nothing; users override only what they need.
 */
public abstract class BasicFileOperation implements IFileOperation {

    public void fileDo(File file) throws Exception {
    }

    public void dirDo(File file) throws Exception {
    }

    public void beforeDirDo(File file) throws Exception {
    }

    public boolean fileFliter(File dir, String name) {
        return true;
    }

    public boolean dirFliter(File dir, String name) {
        return true;
    }
}
