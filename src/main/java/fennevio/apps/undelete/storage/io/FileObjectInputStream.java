package fennevio.apps.undelete.storage.io;

import android.os.RemoteException;

import java.io.IOException;
import java.io.InputStream;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.svc.remote.RtStorageClient;

/**
 * The content of a found file as an InputStream: read from its blocks through the scan's file
 * system, or through the storage client.
 */
public class FileObjectInputStream extends InputStream {

	private final InputStream in;
	private final long size;
	private long read;

	/** Reads through the file system the file was found on. */
	public FileObjectInputStream(FileObject file, String name, boolean unused) throws RemoteException {
		SeekableStream stream = file.createTask(file.getStorageSource());
		this.in = stream;
		this.size = file.getContentSize();
	}

	/** Reads through the storage client; a failed remote call is an IOException. */
	public FileObjectInputStream(RtStorageClient client, FileObject file, String name) throws IOException {
		try {
			this.in = file.openInputStream(client);
		} catch (RemoteException e) {
			throw new IOException(e);
		}
		this.size = file.getContentSize();
	}

	@Override
	public int read() throws IOException {
		if (read >= size) {
			return -1;
		}
		int c = in.read();
		if (c >= 0) {
			read++;
		}
		return c;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (read >= size) {
			return -1;
		}
		int n = in.read(buffer, offset, (int) Math.min(length, size - read));
		if (n > 0) {
			read += n;
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
