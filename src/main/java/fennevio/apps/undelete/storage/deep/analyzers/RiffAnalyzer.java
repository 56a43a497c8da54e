/*
 * Recognises RIFF containers, telling WAV from AVI by the four-byte form type after the chunk
 * size, and takes the content size from the RIFF chunk size in the header. identify stores a
 * per-type upper bound through setDeletionTime, and analyzeDeep accepts a size only below that
 * bound.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.codec.BinaryDecoder;

import java.nio.ByteOrder;

@ProvidesTypes({ FileType.WAV, FileType.AVI })
public class RiffAnalyzer extends TimeLimitedAnalyzer {

	private static final byte[] RIFF_SIGNATURE = new byte[] { 'R', 'I', 'F', 'F' };
	private static final byte[] WAVE_FORM_TYPE = new byte[] { 'W', 'A', 'V', 'E' };
	private static final byte[] AVI_FORM_TYPE  = new byte[] { 'A', 'V', 'I', ' ' };
	
	public RiffAnalyzer(Context ctx) {
		super(ctx);
	}
	
	@Override
	public boolean identify(FileObject file, byte[] header, int headerLength) throws Exception {
		if (matchesAt(RIFF_SIGNATURE, header, headerLength)) {
			if (matchesAt(WAVE_FORM_TYPE, header, headerLength + 8)) {
				file.setDeletionTime(262144000L);
				file.setFileType(FileType.WAV);
			}
			else if (matchesAt(AVI_FORM_TYPE, header, headerLength + 8)) {
				file.setDeletionTime(524288000L);
				file.setFileType(FileType.AVI);
			}
			else {
				// An unrecognised form type is still claimed as WAV, but no bound is set here.
				file.setFileType(FileType.WAV);
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean analyzeDeep(FileObject file, byte[] header, int headerLength) throws Exception {
		// RIFF chunk size (little endian) plus the 8-byte chunk header
		int riffLenLE = BinaryDecoder.readInt(header, headerLength + 4, ByteOrder.LITTLE_ENDIAN) + 8;
		// For example, a size field of 36 gives 44 bytes. A field near Integer.MAX_VALUE wraps
		// negative after adding 8 and fails the first test.
		if (riffLenLE > 0 && riffLenLE < file.getDeletionTime()) {
			file.setContentSize( riffLenLE );
			return true;
		}
		
		return false;
	}
}
