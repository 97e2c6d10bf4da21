/*
 * Builds a 5-byte member with two IDs and checks what getBinderInfo returns. The listing holds the
 * header argument, a MODULE line with the name and options, B_TEXT with the member's size, then
 * each ID with its text's length. A missing member or a bare DSN gives null.
 */
package com.ibm.teamz.build.binder.jni;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.hcl.metadata.MetadataUtils;

/** getBinderInfo on the stand-in. */
class BinderInfoZosTest {

    static byte[] listing(String module) {
        return new BinderInfo().getBinderInfo(module.getBytes(), "LIST=ALL".getBytes(), "HEAD".getBytes());
    }

    @Test
    void listing() throws Exception {
        Path folder = Files.createTempDirectory(Files.createDirectories(Paths.get(System.getenv("ZOS_DATASETS"))), "B");
        String dsn = folder.getFileName().toString();
        Files.write(folder.resolve("HELLO"), new byte[5]);
        MetadataUtils.addMetadata(dsn, "HELLO", "ZZ", "\u00e9", false);
        MetadataUtils.addMetadata(dsn, "HELLO", "AA", "four", false);
        // ZZ's text is one character but is counted as 2, so the count is in bytes, not
        // characters.
        assertEquals("HEAD\nMODULE " + dsn + "(HELLO) OPTIONS LIST=ALL\nB_TEXT 5\nAA 4\nZZ 2\n", new String(listing(dsn + "(HELLO)")));
        assertNull(listing(dsn + "(NONE)"));
        assertNull(listing(dsn));
    }
}
