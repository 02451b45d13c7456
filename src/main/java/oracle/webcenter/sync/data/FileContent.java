/*
 * Bundles an open input stream with its content type, byte size, file name and optional
 * last-modified time and entity tag for transfer. The instance owns the stream: close, or the
 * null-tolerant closeQuietly, releases it. getBytes consumes the stream, so the content can be
 * read that way once, and closing is still left to the caller. The constructors chain from four to
 * six arguments, each adding one value, while the java.io.File constructor opens the file
 * immediately.
 */
package oracle.webcenter.sync.data;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

/**
 * A DTO containing the content of a file.
 */
public final class FileContent implements Closeable {
    private InputStream inputStream;
    private String contentType;
    /**
     * A negative value marks an unknown size, which getBytes handles by reading to the end of the
     * stream.
     */
    private long size;
    private String fileName;
    private Calendar lastModified = null;
    private String eTag;

    /**
     * Opens the stream at construction, throwing FileNotFoundException if the file can't be
     * opened, and takes a generic binary content type and the file's current length.
     */
    public FileContent(java.io.File file) throws FileNotFoundException {
        this.inputStream = new FileInputStream(file);
        this.contentType = "application/octet-stream";
        this.fileName = file.getName();
        this.size = file.length();
    }

    /**
     * Create a new FileContent with the specified parameters.
     *
     * @param inputStream The InputStream.
     * @param contentType The Content Type.
     * @param size The size of the InputStream.
     * @param fileName The filename of the InputStream.
     */
    public FileContent(InputStream inputStream, String contentType, long size, String fileName) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.size = size;
        this.fileName = fileName;
    }

     public FileContent(InputStream inputStream, String contentType, long size, String fileName,
                   Calendar lastModified)
    {
        this(inputStream, contentType, size, fileName);
        this.lastModified = lastModified;
    }

    public FileContent(InputStream inputStream, String contentType, long size, String fileName,
                   Calendar lastModified, String eTag)
    {
        this(inputStream, contentType, size, fileName, lastModified);
        this.eTag = eTag;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public Calendar getLastModified() {
        return lastModified;
    }

    public String getETag() {
        return this.eTag;
    }

    public void setETag(String v) {
        this.eTag = v;
    }

    public byte[] getBytes() throws IOException {
        // Rejects sizes that can't index a Java array before any read happens.
        if (size >= Integer.MAX_VALUE) {
            throw new IOException("FileContent is too large to be read as a byte array");
        }
        if (size < 0) {
            //size is not known so just read the bytes from the stream
            return IOUtils.toByteArray(inputStream);
        }
        try {
            // Allocates exactly size bytes and loops because read may return fewer bytes than
            // asked: with size 10 and a first read of 4, offset becomes 4 and the next call asks
            // for 6.
            byte[] bytes = new byte[(int)size];
            int offset = 0;
            while (offset < size) {
                int count = inputStream.read(bytes, offset, (int)size - offset);
                // A return of -1 before offset reaches size means the stream was shorter than
                // size, reported as EOFException rather than returning a partly filled array.
                if (count < 0) {
                    throw new EOFException("stream ended before the expected size was read");
                }
                offset += count;
            }

            return bytes;
        }
        catch (OutOfMemoryError e) {
            // Turns a failed allocation into an IOException so callers handle it through the
            // method's declared exception.
            throw new IOException("not enough memory to allocate the array", e);
        }
    }

    /**
     * Closes the InputStream associated with this instance. See: {@link org.apache.commons.io.IOUtils#closeQuietly(java.io.InputStream)}
     */
    @Override
    public void close() {
        IOUtils.closeQuietly(inputStream);
    }

    public static void closeQuietly(FileContent f) {
        if (f != null) {
            f.close();
        }
    }
}
