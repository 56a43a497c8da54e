/*
 * Detects BMP images by their two-byte "BM" header. analyzeDeep takes the file size stored in the
 * header as the content size, keeps it only when it is positive and under the cap set in identify,
 * and then hands the rest of the work to ImageAnalyzer.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.codec.BinaryDecoder;

import java.nio.ByteOrder;

@ProvidesTypes({FileType.BMP})
public class BmpAnalyzer extends ImageAnalyzer
{
    private static byte[] SIGNATURE = {
            'B',
            'M'
    };

    public BmpAnalyzer( Context context )
    {
        super( context );
    }

	@Override
	public boolean identify(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		if ( !matchesAt( SIGNATURE, data, headerOffset ) )
			return false;

		fileObject.setFileType(FileType.BMP);
		// The deletion-time value, 10 MiB here, serves as the size cap in analyzeDeep.
		fileObject.setDeletionTime( 10 * 1024 * 1024 );
		return true;
	}

	@Override
	public boolean analyzeDeep(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		// Bytes 2-5 from the header, little-endian, hold the total file size. For example,
		// 36 00 0C 00 gives 786486.
		int fileSize = BinaryDecoder.readInt( data, headerOffset + 0x02, ByteOrder.LITTLE_ENDIAN );
		// A header whose top byte has bit 7 set reads as a negative int and is rejected, as is any
		// size of 10 MiB or more.
		if( fileSize <= 0 || fileSize >= fileObject.getDeletionTime() )
			return false;

		fileObject.setContentSize( fileSize );
		// The content size is set before this call, so the superclass step sees it.
		return super.analyzeDeep( fileObject, data, headerOffset );
	}
}
