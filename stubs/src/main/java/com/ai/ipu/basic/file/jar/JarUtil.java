/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file.jar;

import java.io.File;

public class JarUtil {

    /**
     * The jar file or classes folder the class was loaded from.
     */
    public static String getJarPath(Class<?> clazz) throws Exception {
        return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
    }
}
