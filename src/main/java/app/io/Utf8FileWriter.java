/*
 * Buffered character writer that writes text to a file as UTF-8, falling back to the platform
 * default charset if the UTF-8 lookup fails. open builds the chain file stream, then
 * OutputStreamWriter, then this buffer, and keeps references to both lower layers so close can
 * shut each down even when a higher layer's close fails.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class Utf8FileWriter extends BufferedWriter {
    public static final Charset charset;
    @Nullable Writer writer;
    @Nullable OutputStream fileStream;

    static {
        Charset charset2;
        try {
            charset2 = Charset.forName("utf8");
        } catch (UnsupportedCharsetException e) {
            charset2 = Charset.defaultCharset();
        }
        charset = charset2;
    }

    /**
     * When built here instead of through open, fileStream stays null and close only closes the
     * given writer.
     */
    protected Utf8FileWriter(@NonNull Writer writer) {
        super(writer);
        this.writer = writer;
    }

    @NonNull
    public static Utf8FileWriter open(@NonNull String path) throws IOException {
        FileOutputStream fileStream = new FileOutputStream(path);
        OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream, charset);
        Utf8FileWriter writer = new Utf8FileWriter(streamWriter);
        writer.fileStream = fileStream;
        return writer;
    }

    @Override
    public void close() throws IOException {
        IOException flushError = null;
        try {
            // This flushes the buffer and closes the wrapped writer; its IOException is kept so
            // the closes below still run.
            super.close();
        } catch (IOException e) {
            flushError = e;
        }

        if (writer != null) {
            try {
                // Errors from the lower layers are dropped; only the flush error from the buffer
                // is reported.
                writer.close();
            } catch (IOException ignored) { }
            writer = null;
        }

        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException ignored) { }
            fileStream = null;
        }

        // A failed final flush lost buffered text, so it is reported after the streams are closed.
        if (flushError != null) {
            throw flushError;
        }
    }
}
