package fr.lorlerex.frontdesk.sos.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.geotoolkit.process.ProcessDescriptor;
import org.geotoolkit.process.ProcessException;
import org.geotoolkit.process.ProcessFinder;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.util.NoSuchIdentifierException;

/**
 * Small util class for management of Zip files.
 */
public class ZipUtils {

    /**
     * Zip buffer to use to compress File.
     */
    static final int BUFFER = 2048;

    /**
     * Compresses a list of files and put the resulting zip file into a destination file.
     *
     * @param src List of the files to compress.
     * @param dest The destination file that will contains the compressed files.
     */
    public static void compressFiles(List<File> src, File dest) throws FileNotFoundException, IOException {
        // Creates the destination file stream.
        FileOutputStream fileOS = new FileOutputStream(dest);

        // Set up the Checksum computation (MD5, Adler32, CRC32).
        CheckedOutputStream checksumOS = new CheckedOutputStream(fileOS, new Adler32());

        // Buffer the checksum computation.
        BufferedOutputStream buffOS = new BufferedOutputStream(checksumOS);

        // Prepare the zip compression.
        ZipOutputStream zipOS = new ZipOutputStream(buffOS); // zip compression for write
        // DEFLATED makes the stream compress each entry, so no size or CRC has to be set on an
        // entry before putNextEntry, as STORED would require.
        zipOS.setMethod(ZipOutputStream.DEFLATED);
        // Level 9 gives the smallest archive at the cost of the slowest compression.
        zipOS.setLevel(Deflater.BEST_COMPRESSION);

        try {
            // Starts compression of the files.
            compressAllDirectoryFiles(zipOS, new byte[BUFFER], src.toArray(new File[src.size()]), null);
        } finally {
            // Closing the compression, whether it succeeded or not.
            zipOS.close();
            // These closes must stay after zipOS.close(), which writes the zip central directory
            // and closes the whole chain down to the file. Closing an already closed stream again
            // has no effect.
            buffOS.close();
            checksumOS.close();
            fileOS.close();
        }
    }

    /**
     * Compresses a single file and put the resulting zip file into a destination file.
     *
     * @param src File to compress.
     * @param dest The destination file that will contains the compressed files.
     */
    public static void compressSingleFile(File src, File dest) throws FileNotFoundException, IOException {
        // Test if source is a file (not a directory).
        if (src.isFile()) {

            // Creates the destination file stream.
            FileOutputStream fileOS = new FileOutputStream(dest);

            // Set up the Checksum computation (MD5, Adler32, CRC32).
            CheckedOutputStream checksumOS = new CheckedOutputStream(fileOS, new Adler32());

            // Buffer the checksum computation.
            BufferedOutputStream buffOS = new BufferedOutputStream(checksumOS);

            // Prepare the zip compression.
            ZipOutputStream zipOS = new ZipOutputStream(buffOS); // zip compression for write
            zipOS.setMethod(ZipOutputStream.DEFLATED);
            zipOS.setLevel(Deflater.BEST_COMPRESSION);

            try {
                // Starts compression of the files.
                compressAllDirectoryFiles(zipOS, new byte[BUFFER], new File[]{src}, null);
            } finally {
                // Closing the compression.
                zipOS.close();
                // Same order as in compressFiles: the zip stream is closed first so the archive
                // is complete before the file is released.
                buffOS.close();
                checksumOS.close();
                fileOS.close();
            }
        } else {
            // Directories are rejected here; pass a directory to compressFiles to zip its whole
            // tree.
            throw new IllegalArgumentException("The source to compress is not a file.");
        }
    }

    /**
     * Compresses an array of source file or directories into a ZipOutputStream.
     *
     * @param zipOS ZipOutputStream that files will be added.
     * @param data byte array of data to write.
     * @param files Array of files/directories to compress.
     * @param treePath Intermediate path of files to compress.
     */
    private static void compressAllDirectoryFiles(ZipOutputStream zipOS, byte[] data, File[] files, String treePath)
            throws FileNotFoundException, IOException {

        // Entry names are relative to the given roots. A root directory "data" holding "a.txt"
        // gives the entry "data" + File.separator + "a.txt", while a top-level file keeps only its
        // bare name. An empty directory yields no entry. Two roots with the same name produce a
        // duplicate entry name, which ZipOutputStream rejects.
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // Construct the intermediate path to apply to the zip entry.
            String filePath = (treePath != null) ? treePath + File.separator + fileName : fileName;

            // Test if source is a directory.
            if (files[i].isDirectory()) {

                // Recurse into the directory to add all files that it contains.
                compressAllDirectoryFiles(zipOS, data, files[i].listFiles(), filePath);

            } else {
                // Test if source is a file.
                FileInputStream fileIS = new FileInputStream(files[i]);
                // The read buffer size matches the length of the shared data array, so each read
                // fits in it. The same array is reused across all files and recursion levels.
                BufferedInputStream buffIS = new BufferedInputStream(fileIS, BUFFER);

                try {
                    // Create a new zip entry.
                    ZipEntry entry = new ZipEntry(filePath);

                    // Add a new file after closing the previous one (if not the first).
                    zipOS.putNextEntry(entry);

                    // Write data into the zip entry.
                    int count;
                    // Only count bytes are written, so a short final read does not copy stale
                    // bytes left over from the previous chunk.
                    while ((count = buffIS.read(data, 0, BUFFER)) != -1) {
                        zipOS.write(data, 0, count);
                    }

                    // Close the current zip file entry.
                    zipOS.closeEntry();
                } finally {
                    // Close the input stream, whether the file is written or not.
                    buffIS.close();
                }
            }
        }
    }

    /**
     * Extract and Unzip a Zip File to a specified folder.
     *
     * @param candidate the zip file to extract.
     * @param folder the target folder of the extraction.
     * @return the extracted files URLs.
     */
    public static URL[] extract(final File candidate, final File folder) throws NoSuchIdentifierException, ProcessException,
            MalformedURLException, UnsupportedEncodingException {

        // A null zip yields null rather than an empty array; folder is not checked.
        if (candidate == null) {
            return null;
        }
        // toURL escapes spaces. For example, "/tmp/my data+1.zip" becomes
        // "file:/tmp/my%20data+1.zip", and decoding restores "file:/tmp/my data+1.zip": the plus
        // sign, which form decoding would turn into a space, is escaped first.
        URL candidateURL = candidate.toURI().toURL();
        //avoid bug of toUrl inserting %20 for spaces.
        candidateURL = new URL(URLDecoder.decode(candidateURL.toExternalForm().replace("+", "%2B"), "UTF-8"));

        URL folderURL = folder.toURI().toURL();
        //avoid bug of toUrl inserting %20 for spaces.
        folderURL = new URL(URLDecoder.decode(folderURL.toExternalForm().replace("+", "%2B"), "UTF-8"));

        //unzip the zip file
        final ProcessDescriptor desc = ProcessFinder.getProcessDescriptor("io", "unpackFile");

        // "source", "target" and "files" are the parameter names of the io/unpackFile process; its
        // "files" output is cast to URL[].
        final ParameterValueGroup input = desc.getInputDescriptor().createValue();
        input.parameter("source").setValue(candidateURL);
        input.parameter("target").setValue(folderURL);
        final org.geotoolkit.process.Process process = desc.createProcess(input);
        final ParameterValueGroup result = process.call();
        return (URL[]) result.parameter("files").getValue();
    }

}
