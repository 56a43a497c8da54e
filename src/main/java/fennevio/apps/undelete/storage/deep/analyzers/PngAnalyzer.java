/*
 * Detects PNG, MNG and JNG data by their eight-byte signatures, then walks the chunk list to find
 * the image size and the end of the data. analyzeDeep sets the content size to the stream offset
 * that readSize leaves just after the closing chunk. It stores width and height as attributes,
 * then rewinds the stream to offset 0 before passing it to the inherited EXIF extraction.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;


import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

import java.util.Locale;

@ProvidesTypes({FileType.PNG, FileType.MNG, FileType.JNG})
public class PngAnalyzer extends ImageAnalyzer {
	
	private static byte[] PNG_SIGNATURE = new byte[]{ (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };
	private static byte[] MNG_SIGNATURE = new byte[]{ (byte) 0x8A, (byte) 0x4D, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };
	private static byte[] JNG_SIGNATURE = new byte[]{ (byte) 0x8B, (byte) 0x4A, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };
	
	public PngAnalyzer(Context ctx) {
		super(ctx);
	}
	
	@Override
	public boolean identify(FileObject file, byte[] header, int headerLength) throws Exception {
		// The three signatures differ only in their first two bytes, so they are tried in turn and
		// the first match sets the type.
		if (matchesAt(PNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.PNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		if (this.matchesAt(MNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.MNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		if (this.matchesAt(JNG_SIGNATURE, header, headerLength)) {
			file.setFileType(FileType.JNG);
			file.setDeletionTime(10485760L);
			return true;
		}

		return false;
	}

	@Override
	public boolean analyzeDeep(FileObject file, byte[] header, int headerLength) throws Exception
	{
		final SeekableStream inputPath = file.createTask(file.getStorageSource());
		final int[] size = readSize(inputPath);
		// A missing header chunk, or a zero or negative width or height, rejects the candidate
		// before anything is stored.
		if (size == null || size[0] <= 0 || size[1] <= 0)
				return false;

		file.setContentSize( inputPath.getOffset() );

		final FileObject.AttributeMap attrs = file.getAttributes();
		attrs.putIfNotEmpty(FileType.MetaTag.WIDTH, R.string.meta_key_width, size[0]);
		file.getAttributes().putIfNotEmpty(FileType.MetaTag.HEIGHT, R.string.meta_key_height, size[1]);
		file.getAttributes().putIfNotEmpty(FileType.MetaTag.DIMENSIONS, R.string.meta_key_dimensions,
				String.format(Locale.getDefault(), "", size[0], size[1]));

		// readSize left the stream at the end of the image, so it is rewound so that the EXIF pass
		// sees the file from its start.
		inputPath.seek(0L);
		extractExifInfo(file, inputPath);

		return true;
	}

	/**
	 * Width and height from IHDR (MHDR, JHDR), leaving the stream just past IEND (MEND); null
	 * when the chunks don't follow the PNG layout.
	 */
	private static int[] readSize(SeekableStream in) throws java.io.IOException
	{
		final java.io.DataInputStream data = new java.io.DataInputStream(in);
		// Skips the eight-byte signature that identify already matched. Each loop pass then reads
		// one chunk: a four-byte length, a four-byte type, the data and a four-byte CRC.
		data.skipBytes(8);
		int[] size = null;
		while (true) {
			final int length = data.readInt();
			final int type = data.readInt();
			if (length < 0)
				return null;
			if (type == 0x49484452 || type == 0x4D484452 || type == 0x4A484452) { // IHDR, MHDR, JHDR
				size = new int[] { data.readInt(), data.readInt() };
				// Width and height take 8 of the data bytes, and the rest of the data plus the CRC
				// is skipped. For example, a 13-byte IHDR skips 5 + 4 = 9 bytes.
				data.skipBytes(length - 8 + 4);
			} else {
				// Other chunks are passed by seeking over their data and CRC. DataInputStream
				// reads straight through to the same stream, so this seek and the later readInt
				// calls stay in step.
				in.seek(in.getOffset() + length + 4);
			}
			// If the data runs out before a closing chunk, readInt throws an EOFException instead
			// of this method returning null.
			if (type == 0x49454E44 || type == 0x4D454E44) // IEND, MEND
				return size;
		}
	}
}
