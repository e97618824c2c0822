/*
 * Tests compressing a file and a nested folder into one zip, extracting it and reading back the
 * same content, plus two refusals: a null archive and a folder passed as a single file. Each test
 * works in its own temporary folder, removed afterward.
 */
package fr.lorlerex.frontdesk.sos.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders so nested paths such as dir/sub can be written directly.
     */
    private static File write(final File file, final String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void compressFilesAndFoldersThenExtract() throws Exception {
        // Five thousand characters, so the round trip is checked on more than a tiny entry.
        final String big = "alpha".repeat(1000);
        final File src = tmp.newFolder("src");
        final File file = write(new File(src, "a.txt"), big);
        write(new File(src, "dir/sub/b.txt"), "beta");
        // A space and a plus sign in both the archive and output names check that paths survive
        // the URL round trip.
        final File zip = new File(tmp.getRoot(), "my data+1.zip");
        // Passing the dir folder must store its nested file as dir/sub/b.txt, keeping the folder's
        // own name as prefix.
        ZipUtils.compressFiles(Arrays.asList(file, new File(src, "dir")), zip);
        final Path out = tmp.newFolder("out dir+1").toPath();
        final Set<String> names = new TreeSet<>();
        for (URL url : ZipUtils.extract(zip, out.toFile())) {
            // Each returned URL goes back through its URI to a path, so encoded characters must
            // decode to the real file.
            names.add(out.relativize(Paths.get(url.toURI())).toString());
        }
        assertEquals(Set.of("a.txt", "dir/sub/b.txt"), names);
        assertEquals(big, Files.readString(out.resolve("a.txt")));
        assertEquals("beta", Files.readString(out.resolve("dir/sub/b.txt")));
    }

    @Test
    public void refusals() throws Exception {
        // A null archive yields null rather than an exception.
        assertNull(ZipUtils.extract(null, tmp.getRoot()));
        try {
            // A folder given where a single file is expected is refused with
            // IllegalArgumentException.
            ZipUtils.compressSingleFile(tmp.newFolder("d"), new File(tmp.getRoot(), "d.zip"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
