package com.hcl.metadata;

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

    /** A new data set with a member for each test. */
    @BeforeEach
    void makeMember() throws Exception {
        Path folder = Files.createTempDirectory(Files.createDirectories(Paths.get(System.getenv("ZOS_DATASETS"))), "T");
        Files.write(folder.resolve(M), new byte[] { 1, 2, 3 });
        dsn = folder.getFileName().toString();
        MetadataUtils.addMetadata(dsn, M, "MYID", "one", false);
    }

    @Test
    void add() throws Exception {
        assertTrue(MetadataUtils.addMetadata(dsn, M, "ID2", "two", true));
        assertFalse(MetadataUtils.addMetadata(dsn, "hello", "myid", "two", false));
        assertEquals("one", MetadataUtils.getMetadata(dsn, M, "MYID", false));
    }

    @Test
    void get() throws Exception {
        String text = "\u00e9t\u00e9 \uD83D\uDE00 \u0000.";
        MetadataUtils.addMetadata(dsn, M, "ID2", text, false);
        assertEquals(text, MetadataUtils.getMetadata(dsn, M, "id2", true));
        assertNull(MetadataUtils.getMetadata(dsn, M, "OTHER", false));
    }

    @Test
    void replace() throws Exception {
        assertTrue(MetadataUtils.replaceMetadata(dsn, M, "MYID", "two", true));
        assertEquals("two", MetadataUtils.getMetadata(dsn, M, "MYID", false));
        assertFalse(MetadataUtils.replaceMetadata(dsn, M, "OTHER", "two", false));
        assertNull(MetadataUtils.getMetadata(dsn, M, "OTHER", false));
    }

    @Test
    void remove() throws Exception {
        assertTrue(MetadataUtils.removeMetadata(dsn, M, "MYID", true));
        assertFalse(MetadataUtils.removeMetadata(dsn, M, "MYID", false));
    }

    @Test
    void getTextClassIDs() throws Exception {
        MetadataUtils.addMetadata(dsn, M, "AA", "two", false);
        assertEquals("AA,MYID", MetadataUtils.getTextClassIDs(dsn, M, true));
    }

    @Test
    void missingMember() {
        Exception e = assertThrows(Exception.class, () -> MetadataUtils.getMetadata(dsn, "NONE", "MYID", false));
        assertTrue(e.getMessage().contains(dsn + "(NONE)"), e.getMessage());
    }
}
