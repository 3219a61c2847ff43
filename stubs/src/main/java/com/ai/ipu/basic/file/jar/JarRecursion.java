/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file.jar;

import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarRecursion {

    private IJarOperation operation;

    public JarRecursion(IJarOperation operation) {
        this.operation = operation;
    }

    /**
     * Hands each file entry that both filters accept to fileDo.
     */
    public void recursion(String jarPath) throws Exception {
        JarFile jar = new JarFile(jarPath);
        try {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.endsWith("/") && operation.dirFliter(name) && operation.fileFliter(name)) {
                    operation.fileDo(name);
                }
            }
        } finally {
            jar.close();
        }
    }
}
