/*
 * Checks, with no native library loaded, that each call validates its arguments before going
 * native. Bad arguments raise a RuntimeException whose message names the parameter. Arguments just
 * inside every limit get past the checks and fail with UnsatisfiedLinkError.
 */
package com.hcl.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Off z/OS: no native library is loaded. */
class MetadataUtilsTest {

    interface Call {
        void run(String dsn, String member, String text) throws Exception;
    }

    /** The five metadata calls; the first two take the text. */
    static final List<Call> CALLS = Arrays.asList(
            (d, m, t) -> MetadataUtils.addMetadata(d, m, "my_id", t, false),
            (d, m, t) -> MetadataUtils.replaceMetadata(d, m, "my_id", t, false),
            (d, m, t) -> MetadataUtils.removeMetadata(d, m, "my_id", false),
            (d, m, t) -> MetadataUtils.getMetadata(d, m, "my_id", false),
            (d, m, t) -> MetadataUtils.getTextClassIDs(d, m, false));

    /**
     * For each text, runs the first calls entries of CALLS. A count of 2 covers only add and
     * replace, the calls that take text.
     */
    static void rejects(int calls, String argument, String dsn, String member, String... texts) {
        for (String text : texts)
            for (Call call : CALLS.subList(0, calls))
                assertTrue(assertThrows(RuntimeException.class, () -> call.run(dsn, member, text)).getMessage().contains(argument));
    }

    @Test
    void checkMetadataId() {
        // IDs are upper-cased and may be 16 characters long, as here; the 17-character one below
        // is rejected.
        assertEquals("ABCDEFGHIJKLMN_9", MetadataUtils.checkMetadataId("abcdefghijklmn_9"));
        assertEquals("AB_X", MetadataUtils.checkMetadataId("ab_x"));
        assertEquals("_X", MetadataUtils.checkMetadataId("_x"));
        assertThrows(NullPointerException.class, () -> MetadataUtils.checkMetadataId(null));
        for (String bad : new String[] { "", "ABCDEFGHIJKLMNOPQ", "A-B", "a_x" })
            assertThrows(IllegalArgumentException.class, () -> MetadataUtils.checkMetadataId(bad), bad);
    }

    @Test
    void argumentChecks() {
        // The name with 23 letters and 22 dots is 45 characters long.
        for (String dsn : new String[] { null, "AB", "A.B.C.D.E.F.G.H.I.J.K.L.M.N.O.P.Q.R.S.T.U.V.W", "'A.B'", "\"A.B\"" })
            rejects(5, "fullyQualifiedDSN", dsn, "HELLO", "text");
        // "\u00df" uppercases to "SS": 8 characters as given, 9 when checked.
        for (String member : new String[] { null, "", "abcdefg\u00df" })
            rejects(5, "memberName", "USER.LOAD", member, "text");
        // 1048577 characters is one more than the 1048576 that the last test lets through.
        rejects(2, "textToAdd", "USER.LOAD", "HELLO", null, "", new String(new char[1048577]));
        // Even with every argument bad, the message names the DSN, so the DSN is checked before
        // the member and the text.
        rejects(5, "fullyQualifiedDSN", null, null, (String) null);
        rejects(5, "fullyQualifiedDSN", "AB", "", "");
    }

    @Test
    void goodArgumentsReachTheNativeMethod() {
        for (Call call : CALLS)
            assertThrows(UnsatisfiedLinkError.class, () -> call.run("usr", "abcdefgh", new String(new char[1048576])));
    }
}
