package com.hcl.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The checks that run off z/OS, where no native library is loaded.
 */
class MetadataUtilsTest {

    interface Call {
        void run(String dsn, String member, String id, String text) throws Exception;
    }

    /** The five metadata calls: the first two take a text, the first four an ID. */
    private static final List<Call> CALLS = Arrays.asList(
            (d, m, i, t) -> MetadataUtils.addMetadata(d, m, i, t, false),
            (d, m, i, t) -> MetadataUtils.replaceMetadata(d, m, i, t, false),
            (d, m, i, t) -> MetadataUtils.removeMetadata(d, m, i, false),
            (d, m, i, t) -> MetadataUtils.getMetadata(d, m, i, false),
            (d, m, i, t) -> MetadataUtils.getTextClassIDs(d, m, false));

    private static void rejects(int calls, Class<? extends Throwable> type, String argument, String dsn, String member, String text) {
        for (Call call : CALLS.subList(0, calls)) {
            Throwable e = assertThrows(type, () -> call.run(dsn, member, "MYID", text));
            assertTrue(e.getMessage().contains(argument), e.getMessage());
        }
    }

    @Test
    void checkMetadataIdReturnsGoodIdsUppercased() {
        assertEquals("ABCDEFGHIJKLMN_9", MetadataUtils.checkMetadataId("abcdefghijklmn_9"));
        assertEquals("AB_X", MetadataUtils.checkMetadataId("ab_x"));
        assertEquals("_X", MetadataUtils.checkMetadataId("_x"));
    }

    @Test
    void checkMetadataIdRejectsBadIds() {
        assertThrows(NullPointerException.class, () -> MetadataUtils.checkMetadataId(null));
        for (String bad : new String[] { "", "ABCDEFGHIJKLMNOPQ", "A-B", "A_X", "a_x" })
            assertThrows(IllegalArgumentException.class, () -> MetadataUtils.checkMetadataId(bad), bad);
    }

    @Test
    void dsnChecks() {
        rejects(5, NullPointerException.class, "fullyQualifiedDSN", null, "HELLO", "text");
        for (String bad : new String[] { "AB", "A.B.C.D.E.F.G.H.I.J.K.L.M.N.O.P.Q.R.S.T.U.V.W", "'A.B'", "\"A.B\"" })
            rejects(5, IllegalArgumentException.class, "fullyQualifiedDSN", bad, "HELLO", "text");
    }

    @Test
    void memberChecks() {
        rejects(5, NullPointerException.class, "memberName", "USER.LOAD", null, "text");
        // "\u00df" uppercases to "SS": 8 characters as given, 9 when checked.
        for (String bad : new String[] { "", "abcdefg\u00df" })
            rejects(5, IllegalArgumentException.class, "memberName", "USER.LOAD", bad, "text");
    }

    @Test
    void textChecks() {
        rejects(2, NullPointerException.class, "textToAdd", "USER.LOAD", "HELLO", null);
        char[] tooLong = new char[1048577];
        Arrays.fill(tooLong, 'x');
        for (String bad : new String[] { "", new String(tooLong) })
            rejects(2, IllegalArgumentException.class, "textToAdd", "USER.LOAD", "HELLO", bad);
    }

    @Test
    void dsnErrorComesFirst() {
        rejects(5, NullPointerException.class, "fullyQualifiedDSN", null, null, null);
        rejects(5, IllegalArgumentException.class, "fullyQualifiedDSN", "AB", "", "");
    }

    @Test
    void goodArgumentsReachTheNativeMethod() {
        char[] longest = new char[1048576];
        Arrays.fill(longest, 'x');
        for (Call call : CALLS)
            assertThrows(UnsatisfiedLinkError.class, () -> call.run("usr", "abcdefgh", "my_id", new String(longest)));
    }
}
