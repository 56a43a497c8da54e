// Part of the device stand-in for tests: an in-process byte pipe for the local socket shadows.
package fennevio.apps.undelete.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A byte pipe whose reads block until data is written or the pipe is closed. */
final class Pipe {
    private byte[] buffer = new byte[8192];
    private int start;
    private int end;
    private boolean closed;

    final InputStream in = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (Pipe.this) {
                while (start == end && !closed) {
                    try {
                        Pipe.this.wait();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                if (start == end) {
                    return -1;
                }
                int n = Math.min(len, end - start);
                System.arraycopy(buffer, start, b, off, n);
                start += n;
                return n;
            }
        }

        @Override
        public void close() {
            Pipe.this.close();
        }
    };

    final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (Pipe.this) {
                if (closed) {
                    throw new IOException("Broken pipe");
                }
                // Grows the buffer instead of blocking, so a write never waits for the reader as a
                // full local socket's would.
                if (end + len > buffer.length) {
                    byte[] grown = new byte[Math.max(buffer.length * 2, end - start + len)];
                    System.arraycopy(buffer, start, grown, 0, end - start);
                    end -= start;
                    start = 0;
                    buffer = grown;
                }
                System.arraycopy(b, off, buffer, end, len);
                end += len;
                Pipe.this.notifyAll();
            }
        }

        @Override
        public void close() {
            Pipe.this.close();
        }
    };

    synchronized void close() {
        closed = true;
        notifyAll();
    }
}
