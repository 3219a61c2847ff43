/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.cipher;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

public class MD5 {

    /**
     * Lower-case hex, as md5sum prints it.
     */
    public static String hexDigestByFile(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
