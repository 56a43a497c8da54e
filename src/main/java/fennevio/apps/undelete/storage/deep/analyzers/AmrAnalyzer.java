/*
 * Detects AMR audio by its six-byte text header and then measures the stream by walking its frame
 * headers. identify checks the header at headerOffset and sets the deletion-time value to 10 MiB.
 * analyzeDeep then uses that value as a byte cap, sums frame lengths and stores the end position
 * as the content size.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

@ProvidesTypes({FileType.AMR})
public class AmrAnalyzer extends TimeLimitedAnalyzer
{
    // The text "#!AMR" plus a newline; its length is also where the first frame header sits in the
    // stream.
    private static byte[] SIGNATURE = {
            '#',
            '!',
            'A',
            'M',
            'R',
            '\n'
    };

    public AmrAnalyzer( Context context )
    {
        super( context );
    }

    @Override
    public boolean identify( FileObject fileObject, byte[] data, int headerOffset ) throws Exception
    {
        if ( !matchesAt( SIGNATURE, data, headerOffset ) )
            return false;

        fileObject.setFileType( FileType.AMR );
        fileObject.setDeletionTime( 10 * 1024 * 1024 );
        return true;
    }

    @Override
    public boolean analyzeDeep( FileObject fileObject, byte[] data, int headerOffset ) throws Exception
    {
        SeekableStream file = fileObject.createTask( fileObject.getStorageSource() );

        long curPos = SIGNATURE.length;
        boolean end = false;
        byte b;
        int frameSize;
        // Walk the frames; the frame type bits in each header byte give the frame length
        while( !end && curPos < fileObject.getDeletionTime() )
        {
            file.seek( curPos );
            int read = file.read();
            // End of stream stops the walk, with curPos left at the last frame boundary reached.
            if ( read < 0 )
                break;
            b = (byte) read;
            // Keeps bits 3-6 of the frame header as the frame type, moved up one bit. For example,
            // 0x3C gives 0x70, which gives a 32-byte frame.
            b = (byte) ( ( b & 0x78 ) << 1 );

            // A header with bit 6 set shifts to 0x80 or above, which is negative as a byte, so it
            // falls to default; for example, 0x44 gives 0x80, read as -128.
            switch ( b )
            {
                case 0x00:
                    frameSize = 13;
                    break;

                case 0x10:
                    frameSize = 14;
                    break;

                case 0x20:
                    frameSize = 16;
                    break;

                case 0x30:
                    frameSize = 18;
                    break;

                case 0x40:
                    frameSize = 20;
                    break;

                case 0x50:
                    frameSize = 21;
                    break;

                case 0x60:
                    frameSize = 27;
                    break;

                case 0x70:
                    frameSize = 32;
                    break;

                default:
                    // An unknown type stops the walk without advancing, so curPos marks the start
                    // of that header byte and becomes the content size.
                    end = true;
                    frameSize = 0;
                    break;
            }
            curPos += frameSize;
        }

        // Any valid frame adds at least 13 bytes, so this rejects only a stream whose first header
        // is unreadable or unknown, which leaves curPos at 6.
        if ( curPos <= SIGNATURE.length + 4 )
            return false;

        fileObject.setContentSize( curPos );
        return true;
    }
}
