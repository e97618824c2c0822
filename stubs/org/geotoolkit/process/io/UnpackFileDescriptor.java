// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: the io:unpackFile process, unzipping "source" into "target".
package org.geotoolkit.process.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.geotoolkit.process.AbstractProcessDescriptor;
import org.geotoolkit.process.Process;
import org.geotoolkit.process.ProcessException;
import org.opengis.parameter.ParameterValueGroup;

public final class UnpackFileDescriptor extends AbstractProcessDescriptor {

    public static final UnpackFileDescriptor INSTANCE = new UnpackFileDescriptor();

    private UnpackFileDescriptor() {
        super(List.of(parameter("source", URL.class), parameter("target", URL.class)), List.of(parameter("files", URL[].class)));
    }

    @Override
    public Process createProcess(final ParameterValueGroup input) {
        return () -> {
            // the callers hand decoded file URLs (spaces kept), so their path is used as is
            final File source = new File(((URL) input.parameter("source").getValue()).getPath());
            final Path root = new File(((URL) input.parameter("target").getValue()).getPath()).toPath().toAbsolutePath().normalize();
            final List<URL> files = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(source))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    final Path path = root.resolve(entry.getName()).normalize();
                    if (!path.startsWith(root)) {
                        throw new ProcessException("Zip entry outside the target folder: " + entry.getName(), null);
                    }
                    if (entry.isDirectory()) {
                        Files.createDirectories(path);
                    } else {
                        Files.createDirectories(path.getParent());
                        Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
                        files.add(path.toUri().toURL());
                    }
                }
            } catch (IOException e) {
                throw new ProcessException("Unable to unpack " + source, e);
            }
            final ParameterValueGroup output = getOutputDescriptor().createValue();
            output.parameter("files").setValue(files.toArray(URL[]::new));
            return output;
        };
    }
}
