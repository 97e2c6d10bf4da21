/*
 * Runs the metadata calls against data sets kept as folders under the ZOS_DATASETS directory, each
 * member being a file. Every test starts from a fresh folder whose member already holds "one"
 * under MYID. Each test checks the boolean or null a call returns for present and absent IDs.
 */
package com.hcl.metadata;

import static com.hcl.metadata.MetadataUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The metadata jobs on the stand-in. */
class MetadataUtilsZosTest {

    static final String M = "HELLO";
    String dsn;

    /** A new data set whose member has the text "one" under MYID. */
    @BeforeEach
    void makeMember() throws Exception {
        // A new temporary folder per test keeps one test from seeing another's IDs; the folder's
        // name serves as the DSN.
        Path folder = Files.createTempDirectory(Files.createDirectories(Paths.get(System.getenv("ZOS_DATASETS"))), "T");
        Files.write(folder.resolve(M), new byte[3]);
        dsn = folder.getFileName().toString();
        addMetadata(dsn, M, "MYID", "one", false);
    }

    @Test
    void add() throws Exception {
        assertTrue(addMetadata(dsn, M, "ID2", "two", true));
        // The lower-case member and ID match the existing MYID, so this add returns false and
        // "one" stays.
        assertFalse(addMetadata(dsn, "hello", "myid", "two", false));
        assertEquals("one", getMetadata(dsn, M, "MYID", false));
    }

    @Test
    void get() throws Exception {
        assertEquals("one", getMetadata(dsn, M, "myid", true));
        assertNull(getMetadata(dsn, M, "OTHER", false));
    }

    @Test
    void replace() throws Exception {
        assertTrue(replaceMetadata(dsn, M, "MYID", "two", true));
        assertEquals("two", getMetadata(dsn, M, "MYID", false));
        // Replacing an absent ID returns false and does not create it.
        assertFalse(replaceMetadata(dsn, M, "OTHER", "two", false));
        assertNull(getMetadata(dsn, M, "OTHER", false));
    }

    @Test
    void remove() throws Exception {
        assertTrue(removeMetadata(dsn, M, "MYID", true));
        assertFalse(removeMetadata(dsn, M, "MYID", false));
    }

    @Test
    void getTextClassIDs() throws Exception {
        addMetadata(dsn, M, "AA", "two", false);
        // AA, added after MYID, is listed first, so the order is not the order of adding.
        assertEquals("AA,MYID", MetadataUtils.getTextClassIDs(dsn, M, true));
    }

    @Test
    void missingMember() {
        assertTrue(assertThrows(Exception.class, () -> getMetadata(dsn, "NONE", "MYID", false)).getMessage().contains(dsn + "(NONE)"));
    }
}
