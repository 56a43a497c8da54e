/*
 * Presents a byte range of a file as a SeekableStream. Each read seeks to baseOffset plus the
 * requested position. `read()` stops at `length`, and `highWaterMark` counts the bytes read.
 */
package fennevio.apps.undelete.storage;

import fennevio.apps.undelete.storage.io.SeekableStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.jetbrains.annotations.NotNull;

class OffsetFileReader extends SeekableStream {
	/**
	 * Stays null if the file could not be opened; every read then throws IOException.
	 */
	private RandomAccessFile randomAccessFile;
	private Long baseOffset;

	public OffsetFileReader(File file, Long offset, Long length) {
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
		}

		this.length = length;
		this.baseOffset = offset;
	}

	@Override
	public int readAt(long start, @NotNull byte[] buffer, int offset,
			int numBytes) throws IOException {
		if (randomAccessFile == null)
			throw new IOException("raf=null!");

		// `readAt` positions absolutely and leaves `position` unchanged.
		randomAccessFile.seek(baseOffset + start);
		int readCount = randomAccessFile.read(buffer, offset, numBytes);
		this.highWaterMark += readCount;

		return readCount;
	}

	@Override
	public int read() throws IOException {
		if (randomAccessFile == null)
			throw new IOException("raf=null!");
		
		// With a length of 10, positions 0 to 9 return bytes and position 10 returns -1. For
		// example, with a base offset of 4096, position 3 reads file byte 4099.
		if (position >= length)
			return -1;

		randomAccessFile.seek(baseOffset + position++);
		this.highWaterMark++;
		return randomAccessFile.read();
	}

	@Override
	public void close() throws IOException {
		if (randomAccessFile != null)
			randomAccessFile.close();
	}
}
