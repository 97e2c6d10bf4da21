/*
 * Launches the example program in a child JVM with os.name set to z/OS and ZOS_DATASETS pointing
 * at a temporary folder. It then checks the joined exit code and output, first with the native
 * libraries present, then with none, then with only one.
 */
package com.hcl.metadata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's example command. */
class MetadataExampleTest {

    @TempDir
    Path datasets;

    /** The exit code, stdout and stderr, joined by "|". */
    String run(String libraryPath) throws Exception {
        // The member USER.LOAD(HELLO) is a 3-byte file, which is why the listing shows B_TEXT 3.
        Files.write(Files.createDirectories(datasets.resolve("USER.LOAD")).resolve("HELLO"), new byte[3]);
        // Output goes to files rather than pipes, so waitFor cannot stall on a full pipe buffer.
        File out = datasets.resolve("out").toFile(), err = datasets.resolve("err").toFile();
        ProcessBuilder java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dos.name=z/OS", "-Djava.library.path=" + libraryPath, "-cp", "target/classes",
                "examples/MetadataExample.java", "USER.LOAD", "HELLO", "MYID", "some text");
        java.environment().put("ZOS_DATASETS", datasets.toString());
        int exit = java.redirectOutput(out).redirectError(err).start().waitFor();
        return exit + "|" + new String(Files.readAllBytes(out.toPath())) + "|" + new String(Files.readAllBytes(err.toPath()));
    }

    @Test
    void example() throws Exception {
        // MYID 19 is the length of "some text (changed)", 9 plus 10 characters, because the
        // listing comes before the remove. The stderr part holds only the add's line, the one call
        // made with true.
        assertEquals("0|true\nsome text\nMYID\ntrue\nsome text (changed)\nLISTING\nMODULE USER.LOAD(HELLO) OPTIONS LIST=ALL\n"
                + "B_TEXT 3\nMYID 19\ntrue\n|addMetadata USER.LOAD(HELLO) MYID: added\n", run("target/native"));
    }

    @Test
    void missingLibraryExitsWith8() throws Exception {
        Path only = Files.createDirectory(datasets.resolve("only"));
        // With an empty library folder the first native call fails. Once libMetadataUtils.so is
        // copied in, the metadata calls succeed and the failure moves to the binder step.
        assertTrue(run(only.toString()).startsWith("8|ERROR: Unable to load MetadataUtils\n"));
        Files.copy(new File("target/native/libMetadataUtils.so").toPath(), only.resolve("libMetadataUtils.so"));
        assertTrue(run(only.toString()).startsWith("8|true\nsome text\nMYID\ntrue\nsome text (changed)\nERROR: Unable to load BinderAPIExec\n"));
    }
}
