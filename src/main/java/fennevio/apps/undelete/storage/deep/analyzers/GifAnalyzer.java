package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

import java.io.InputStream;
import java.util.Locale;

@ProvidesTypes({FileType.GIF})
public class GifAnalyzer extends TimeLimitedAnalyzer
{
    private static byte[] SIGNATURE = {
            'G',
            'I',
            'F'
    };

	public GifAnalyzer(Context context) {
		super(context);
	}

	@Override
	public boolean identify(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		if ( !matchesAt( SIGNATURE, data, headerOffset ) )
			return false;

		fileObject.setFileType(FileType.GIF);
		fileObject.setDeletionTime( 50 * 1024 * 1024 );
		return true;
	}

	@Override
	public boolean analyzeDeep(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		SeekableStream file = fileObject.createTask( fileObject.getStorageSource() );
		GifDecoder decoder = new GifDecoder();
		// Status 0 means the header and every block up to the trailer parsed without error.
		if ( decoder.read( file ) == 0 )
		{
			fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.WIDTH, R.string.meta_key_width, decoder.getWidth() );
			fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.HEIGHT, R.string.meta_key_height, decoder.getHeight() );
			fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.DIMENSIONS, R.string.meta_key_dimensions, String.format( Locale.getDefault(), "%sx%s", decoder.getWidth(), decoder.getHeight() ) );
			// The content size is the stream position where parsing stopped.
			fileObject.setContentSize( file.getOffset() );
			return true;
		}

		return false;
	}

	// Parses GIF structure to find where the file ends. Pixel data is decoded into an internal
	// buffer only.
	public static class GifDecoder {
		/** Status: the data is not a valid GIF */
		static final int STATUS_FORMAT_ERROR = 1;

		/** Status: no input stream given */
		static final int STATUS_OPEN_ERROR = 2;

		protected static final int STATUS_OK = 0;

		/** File read status. */
		protected int status;

		protected InputStream input;

		/** Full image width */
		protected int width;

		/** Full image height */
		protected int height;

		/** Global color table used */
		protected boolean hasGlobalColorTable;

		/** Size of global color table */
		protected int globalColorTableSize;

		/** GCT */
		protected int[] globalColorTable;

		/** Current color table */
		protected int[] localColorTable;

		/** Active color table */
		protected int[] activeColorTable;

		/** Background color index */
		protected int backgroundIndex;

		/** Background color */
		protected int backgroundColor;

		/** Number of decoded frames */
		protected int frameCount;

		/** Local color table flag */
		protected boolean hasLocalColorTable;

		// LCT size
		protected int localColorTableSize;

		protected int frameX;
		protected int frameY;

		/** Current frame width */
		protected int frameWidth;

		/** Current frame height */
		protected int frameHeight;

		/** Transparent color index */
		protected int transparentIndex;

		/** Prefix table for reading LZW compressed data. */
		protected short[] prefix;

		/**
		 * Suffix table for reading LZW compressed data.
		 */
		protected byte[] suffix;
		/**
		 * Pixel stack for reading LZW compressed data.
		 */
		protected byte[] pixelStack;
		/**
		 * Output buffer for LZW decoded pixels.
		 */
		protected byte[] pixels;

		/** Array of read block. */
		protected byte[] block = new byte[256];

		/** Number of data bytes for current block. */
		protected int blockSize = 0;

		/** Disposal method for current frame */
		protected int disposalMethod = 0;

		// flag: is current read frame transparent?
		protected boolean hasTransparency = false;

		public int read( InputStream is )
		{
			try
			{
				// Clears only the status, frame count and colour tables, so other fields keep
				// values from a previous read.
				reset();
				if ( is != null )
				{
					this.input = is;
					readHeader();
					if ( !hasError() )
					{
						readContents();
						if ( frameCount < 0 )
						{
							status = STATUS_FORMAT_ERROR;
						}
					}
				}
				else
				{
					status = STATUS_OPEN_ERROR;
				}
			}
			finally
			{
				try
				{
					is.close();
				}
				catch ( Exception e )
				{
				}
			}
			return status;
		}

		protected boolean hasError() {
			return status != STATUS_OK;
		}

		/**
		 * Gets the height of the image (taken from image header).
		 *
		 * @return image height
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * Gets the width of the image (taken from image header).
		 *
		 * @return image width
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * Resets all member variable in preparation for a new GIF.
		 */
		protected void reset() {
			status = STATUS_OK;
			frameCount = 0;
			globalColorTable = null;
			localColorTable = null;
		}

		/** Reads single byte from input stream. */
		protected int readByte() {
			// An exception yields 0 and sets an error. End of stream yields -1 without setting
			// one.
			int curByte = 0;
			try {
				curByte = input.read();
			} catch (Exception e) {
				status = STATUS_FORMAT_ERROR;
			}
			return curByte;
		}

		protected void readFrame()
		{
			frameX = readShort();
			frameY = readShort();

			frameWidth = readShort();
			frameHeight = readShort();
			int packed = readByte();
			hasLocalColorTable = (packed & 0x80) != 0;
			// The table has 2^(n+1) entries, for example n = 7 gives 256.
			localColorTableSize = (int) Math.pow( 2.0, (packed & 0x07) + 1 );
			int interlace = packed & 0x40; // interlace flag

			if ( hasLocalColorTable )
			{
				localColorTable = readColorTable( localColorTableSize );
				activeColorTable = localColorTable;
			}
			else
			{
				activeColorTable = globalColorTable;
				if ( backgroundIndex == transparentIndex )
				{
					backgroundColor = 0;
				}
			}

			int save = 0;
			if ( hasTransparency && activeColorTable != null && transparentIndex >= 0 )
			{
				// The transparent entry is zeroed while decoding and restored after the frame
				// succeeds.
				save = activeColorTable[ transparentIndex ];
				activeColorTable[ transparentIndex ] = 0; // set transparent color if specified
			}

			if ( activeColorTable == null )
				status = STATUS_FORMAT_ERROR; // no color table defined

			// Returns before frameCount is incremented, so a failed frame is not counted.
			if ( hasError() )
				return;

			decodeBitmapData();  // decode pixel data

			skipBlocks();

			if ( hasError() )
				return;

			frameCount++;
			if ( hasTransparency && transparentIndex >= 0 )
				activeColorTable[ transparentIndex ] = save;

			resetFrame();
		}

		protected int readBlock()
		{
			// The length byte is 0-255, which always fits the 256-byte block. Reads loop because
			// read may return fewer bytes than asked.
			blockSize = readByte();
			int n = 0;
			if ( blockSize > 0 )
			{
				try
				{
					int count = 0;
					while ( n < blockSize )
					{
						count = input.read( block, n, blockSize - n );
						if ( count == -1 )
						{
							break;
						}
						n += count;
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				// A short block marks a format error. The count actually read is still returned.
				if ( n < blockSize )
				{
					status = STATUS_FORMAT_ERROR;
				}
			}
			return n;
		}

		protected void readContents()
		{
			// read GIF file content blocks
			boolean done = false;
			// Stops at the trailer byte or at the first error.
			while ( !(done || hasError()) )
			{
				int code = readByte();
				switch ( code )
				{
					case 0x2C: // image separator
						readFrame();
						break;

					case 0x21: // extension
						code = readByte();
						switch ( code )
						{
							case 0xf9: // graphics control extension
								readGraphicControl();
								break;

							case 0xff: // application extension
								// The first sub-block holds the 11-byte application identifier.
								readBlock();
								String app = "";
								for ( int i = 0; i < 11; i++ )
								{
									app += (char) block[ i ]; // attempt to read extension identifier
								}
								if ( app.equals( "NETSCAPE2.0" ) )
								{
									readNetscapeExtension();
								}
								else
								{
									skipBlocks(); // don't care
								}
								break;

							case 0xfe:// comment extension
								skipBlocks();
								break;

							case 0x01:// plain text extension
								skipBlocks();
								break;

							default: // uninteresting extension
								skipBlocks();
						}
						break;

					case 0x3b: // terminator
						done = true;
						break;

					// Any other byte, including -1 at end of stream, is a format error.
					default:
						status = STATUS_FORMAT_ERROR;
						break;
				}
			}
		}

		/** Reads Graphics Control Extension values */
		protected void readGraphicControl()
		{
			readByte(); // block size
			int packed = readByte(); // packed fields
			// Bits 2-4 hold the disposal method.
			disposalMethod = (packed & 0x1c) >> 2; // disposal method
			if ( disposalMethod == 0 )
			{
				disposalMethod = 1; // elect to keep old image if discretionary
			}
			hasTransparency = (packed & 1) != 0;
			readShort(); // delay x 1/100 sec
			transparentIndex = readByte(); // transparent color index
			readByte();   // block terminator
		}

		/** Read GIF file header information. */
		protected void readHeader()
		{
			String id = "";
			for ( int i = 0; i < 6; i++ )
			{
				id += (char) readByte();
			}
			// Only the "GIF" prefix is checked, not the version characters.
			if ( !id.startsWith( "GIF" ) )
			{
				status = STATUS_FORMAT_ERROR;
				return;
			}

			readLogicalScreen();
			if ( hasGlobalColorTable && !hasError() )
			{
				globalColorTable = readColorTable( globalColorTableSize );
				// backgroundIndex is 0-255 and the table always has 256 entries, so the index
				// stays in range.
				if ( globalColorTable == null || backgroundIndex < 0 )
					status = STATUS_FORMAT_ERROR;
				else
					backgroundColor = globalColorTable[ backgroundIndex ]; // set background color
			}
		}

		/** Reads Logical Screen Descriptor */
		protected void readLogicalScreen()
		{
			width = readShort(); // logical screen size
			height = readShort();
			int packed = readByte(); // packed fields
			hasGlobalColorTable = (packed & 0x80) != 0; // 1: global color table flag
			// 2 << n equals 2^(n+1), for example n = 7 gives 256 entries.
			globalColorTableSize = 2 << (packed & 7); // 6-8: gct size
			backgroundIndex = readByte(); // background color index
			readByte(); // pixel aspect ratio
		}

		/** Reads NETSCAPE2.0 Application Extension */
		protected void readNetscapeExtension()
		{
			do
			{
				readBlock();
				if ( block[ 0 ] == 1 )
				{
					// loop count sub-block
					byte b1 = block[ 1 ];
					byte b2 = block[ 2 ];
				}
			}
			while ( (blockSize > 0) && !hasError() );
		}

		/** Reads next 16-bit value, LSB first. */
		protected int readShort()
		{
			// read 16-bit value, LSB first
			return readByte() | (readByte() << 8);
		}

		/** Resets frame state for reading next image. */
		protected void resetFrame()
		{
			disposalMethod = 0;
			hasTransparency = false;
			localColorTable = null;
		}

		/**
		 * Skips variable length blocks up to and including
		 * next zero length block.
		 */
		protected void skipBlocks() {
			// Consumes sub-blocks through the zero-length terminator.
			do {
				readBlock();
			} while ((blockSize > 0) && !hasError());
		}

		/**
		 * Decodes LZW image data into pixel array.
		 */
		protected void decodeBitmapData() {
			int nullCode = -1;
			// Only end of stream makes readShort negative (-1).
			if (frameWidth < 0 || frameHeight < 0) {
				status = STATUS_FORMAT_ERROR;
				return;
			}
			// Each side can be up to 65535, so the product is computed as a long and anything over
			// Integer.MAX_VALUE is rejected.
			long totalPixels = (long) frameWidth * (long) frameHeight;
			if (totalPixels > Integer.MAX_VALUE) {
				status = STATUS_FORMAT_ERROR;
				return;
			}
			int npix = (int) totalPixels;
			int available, clear, codeMask, codeSize, endOfInformation, inCode, oldCode, bits, code, count, i, datum, data_size, first, top, bi, pi;

			// The pixel buffer is reused across frames and only ever grows. Running out of memory
			// becomes a format error.
			if ((pixels == null) || (pixels.length < npix)) {
				try {
					pixels = new byte[npix]; // allocate new pixel array
				} catch (OutOfMemoryError e) {
					pixels = null;
					status = STATUS_FORMAT_ERROR;
					return;
				}
			}
			if (prefix == null) {
				prefix = new short[MAX_STACK_SIZE];
			}
			if (suffix == null) {
				suffix = new byte[MAX_STACK_SIZE];
			}
			if (pixelStack == null) {
				pixelStack = new byte[MAX_STACK_SIZE + 1];
			}

			// Initialize GIF data stream decoder.

			data_size = readByte();
			// LZW codes are at most 12 bits wide, so the initial code size must stay below that
			if (data_size < 0 || data_size > 11) {
				status = STATUS_FORMAT_ERROR;
				return;
			}
			// For example, data_size 8 gives clear 256, end 257, first free code 258, a 9-bit code
			// size and mask 511.
			clear = 1 << data_size;
			endOfInformation = clear + 1;
			available = clear + 2;
			oldCode = nullCode;
			codeSize = data_size + 1;
			codeMask = (1 << codeSize) - 1;
			for (code = 0; code < clear; code++) {
				prefix[code] = 0; // XXX ArrayIndexOutOfBoundsException
				suffix[code] = (byte) code;
			}

			// Decode GIF pixel stream.

			datum = bits = count = first = top = pi = bi = 0;

			for (i = 0; i < npix;) {
				if (top == 0) {
					if (bits < codeSize) {
						// Load bytes until there are enough bits for a code.
						if (count == 0) {
							// Read a new data block.
							count = readBlock();
							// A zero-length block or a read error ends decoding of this frame.
							if (count <= 0) {
								break;
							}
							bi = 0;
						}
						// Bits accumulate least significant first.
						datum += (((int) block[bi]) & 0xff) << bits;
						bits += 8;
						bi++;
						count--;
						continue;
					}

					// Get the next code.

					code = datum & codeMask;
					datum >>= codeSize;
					bits -= codeSize;

					// Interpret the code

					if ((code > available) || (code == endOfInformation)) {
						// A code beyond the next free entry or the end code stops decoding.
						break;
					}
					if (code == clear) {
						// Reset decoder.
						codeSize = data_size + 1;
						codeMask = (1 << codeSize) - 1;
						available = clear + 2;
						oldCode = nullCode;
						continue;
					}
					if (oldCode == nullCode) {
						pixelStack[top++] = suffix[code];
						oldCode = code;
						first = code;
						continue;
					}
					inCode = code;
					// A code equal to the next free entry stands for the previous string plus its
					// own first character.
					if (code == available) {
						pixelStack[top++] = (byte) first;
						code = oldCode;
					}
					while (code > clear) {
						pixelStack[top++] = suffix[code];
						code = prefix[code];
					}
					first = ((int) suffix[code]) & 0xff;

					// Add a new string to the string table,

					if (available >= MAX_STACK_SIZE) {
						// The table is full at 4096 entries, so decoding stops.
						break;
					}
					pixelStack[top++] = (byte) first;
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// Code width grows when available reaches a power of two, up to 12 bits. For
					// example, available 512 with mask 511 gives mask 1023.
					if (((available & codeMask) == 0) && (available < MAX_STACK_SIZE)) {
						codeSize++;
						codeMask += available;
					}
					oldCode = inCode;
				}

				// Pop a pixel off the pixel stack.

				top--;
				pixels[pi++] = pixelStack[top];
				i++;
			}

			// Pixels the stream did not supply are zeroed.
			for (i = pi; i < npix; i++) {
				pixels[i] = 0; // clear missing pixels
			}
		}

		// reads color table as 256 RGB integer values
		protected int[] readColorTable(int ncolors) {
			// 3 bytes per entry, taken from one read call. A short read sets a format error and
			// returns null.
			int nbytes = 3 * ncolors;
			int[] tab = null;
			byte[] c = new byte[nbytes];
			int n = 0;
			try {
				n = input.read(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (n < nbytes) {
				status = STATUS_FORMAT_ERROR;
			} else {
				// Always 256 entries, whatever ncolors is.
				tab = new int[256]; // max size to avoid bounds checks
				int i = 0;
				int j = 0;
				while (i < ncolors) {
					int r = ((int) c[j++]) & 0xff;
					int g = ((int) c[j++]) & 0xff;
					int b = ((int) c[j++]) & 0xff;
					tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			return tab;
		}

		/**
		 * 4096 = 2^12, the largest number of LZW codes.
		 */
		protected static final int MAX_STACK_SIZE = 4096;
	}
}
