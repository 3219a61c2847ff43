/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file;

import java.io.File;

public class FileRecursion {

    private IFileOperation operation;

    public FileRecursion(IFileOperation operation) {
        this.operation = operation;
    }

    /**
     * Walks the tree depth first; a path that does not exist does nothing.
     */
    public void recursion(String path) throws Exception {
        File file = new File(path);
        if (file.isDirectory()) {
            walk(file);
        } else if (file.exists() && operation.fileFliter(file.getParentFile(), file.getName())) {
            operation.fileDo(file);
        }
    }

    private void walk(File dir) throws Exception {
        operation.beforeDirDo(dir);
        File[] children = dir.listFiles();
        for (File child : children) {
            if (child.isDirectory()) {
                if (operation.dirFliter(dir, child.getName())) {
                    walk(child);
                }
            } else if (operation.fileFliter(dir, child.getName())) {
                operation.fileDo(child);
            }
        }
        operation.dirDo(dir);
    }
}
