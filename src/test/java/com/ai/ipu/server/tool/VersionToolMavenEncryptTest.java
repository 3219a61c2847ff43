/*
 * Builds an exploded war in a temporary folder with nine files, each holding the text "app". It
 * runs VersionToolMavenEncrypt.main on the folder with the arguments "false" and "docs". Then it
 * reads res.version.properties, where only three files get an entry, and decrypts the encrypted
 * copy that the tool writes next to it.
 */
package com.ai.ipu.server.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.cipher.DES;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tool on an exploded war outside the classpath, with res_properties_encrypt=both as the test's mobile.properties says.
 */
public class VersionToolMavenEncryptTest {

    /**
     * The folder is made fresh for each test and deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Makes missing parent folders first, so nested paths such as "js/app.js" can be written.
     */
    private static void write(File war, String path, String text) throws Exception {
        File file = new File(war, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void versionFiles() throws Exception {
        File war = tmp.newFolder("war");
        for (String path : new String[] {"index.html", "js/app.js", "js/.eslintrc", ".hidden", "WEB-INF/classes/a.xml",
                "META-INF/MANIFEST.MF", "encrypt/secret.js", "docs/readme.txt", "res.version.properties.encrypt"}) {
            write(war, path, "app");
        }
        VersionToolMavenEncrypt.main(new String[] {war.getPath(), "false", "docs"});

        Properties versions = new Properties();
        versions.load(new FileReader(new File(war, "res.version.properties")));
        // Sorting the keys in a TreeSet makes the string independent of the order Properties
        // keeps. The dot files, WEB-INF, META-INF, docs and the .encrypt file itself get no entry.
        assertEquals("[encrypt/secret.js, index.html, js/app.js]", new TreeSet<Object>(versions.keySet()).toString());
        assertEquals("d2a57dc1d883fd21fb9951699df71cc7", versions.get("js/app.js"));

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, DES.getKey("testKey1"));
        // The file first held "app". That it now decrypts shows the tool overwrote it.
        byte[] encrypted = Files.readAllBytes(new File(war, "res.version.properties.encrypt").toPath());
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8");
        // The encrypted copy carries the same digest line as the plain properties file.
        assertTrue(plain.contains("js/app.js=d2a57dc1d883fd21fb9951699df71cc7"));
        assertTrue(plain.contains("encrypt/secret.js="));
    }
}
