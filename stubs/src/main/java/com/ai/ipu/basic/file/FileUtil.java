/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean checkFileInClasspath(String name) {
        return FileUtil.class.getClassLoader().getResource(name) != null;
    }

    public static String connectFilePath(String parent, String child) {
        return parent.endsWith(File.separator) ? parent + child : parent + File.separator + child;
    }

    /**
     * Copies, then closes both streams.
     */
    public static void writeFile(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buf = new byte[4096];
            int length;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            out.close();
        }
    }

    public static boolean checkDir(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        return new File(path).mkdirs();
    }
}
