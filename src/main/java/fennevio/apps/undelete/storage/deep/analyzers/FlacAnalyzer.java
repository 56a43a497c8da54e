/*
 * Detects FLAC audio by its "fLaC" header and measures it with the jflac decoder. analyzeDeep
 * reads the metadata and rejects a stream whose estimated size exceeds the 300 MiB cap set in
 * identify. It then decodes frames until one fails and takes the bytes read as the content size.
 * When a Vorbis comment block is present, its artist, album and title become attributes and a
 * joined display name.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.core.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;
import fennevio.apps.undelete.storage.codec.StringDecoder;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.Metadata;
import org.jflac.metadata.VorbisComment;

@ProvidesTypes({FileType.FLAC})
public class FlacAnalyzer extends TimeLimitedAnalyzer
{
	private static byte[] SIGNATURE = {
			'f',
			'L',
			'a',
			'C'
	};

	public FlacAnalyzer(Context context) {
		super(context);
	}

	@Override
	public boolean identify(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		if ( !matchesAt( SIGNATURE, data, headerOffset ) )
			return false;

		fileObject.setFileType(FileType.FLAC);
		fileObject.setDeletionTime( 300 * 1024 * 1024 );
		return true;
	}

	// Returns the first VorbisComment block, or null if there is none; the array must be non-null,
	// which the caller checks first.
	private VorbisComment findVorbisComment( Metadata[] metadata )
	{
		for ( int i = 0; i < metadata.length; i++ )
		{
			if ( metadata[ i ] instanceof VorbisComment )
				return (VorbisComment) metadata[ i ];
		}

		return null;
	}

	@Override
	public boolean analyzeDeep(FileObject fileObject, byte[] data, int headerOffset) throws Exception {
		SeekableStream file = fileObject.createTask( fileObject.getStorageSource() );
		FLACDecoder decoder = new FLACDecoder( file );
		Metadata[] metaData = decoder.readMetadata();

		if ( decoder.getStreamInfo() != null )
		{
			// Samples times bits per sample over 8, rounded through float; for example, 44,100,000
			// samples at 16 bits gives 88,200,000 bytes. The check is skipped when no stream info
			// was read.
			int expectedSize = Math.round( decoder.getStreamInfo().getTotalSamples() * (float) decoder.getStreamInfo().getBitsPerSample() / 8f );
			if ( expectedSize > fileObject.getDeletionTime() )
				return false;
		}

		// Read frames until the stream ends or a bad frame shows up
		Frame frame = decoder.readNextFrame();
		// An exception only ends decoding, so the bytes read before it still count toward the
		// content size.
		try
		{
			while ( frame != null && decoder.getBadFrames() == 0 )
			{
				frame = decoder.readNextFrame();
			}
		}
		catch ( Exception e )
		{
		}
		fileObject.setContentSize( decoder.getTotalBytesRead() );
		// The frame walk can pass the cap even when the estimate did not, so the measured size is
		// checked as well.
		if ( fileObject.getDeletionTime() < fileObject.getContentSize() )
			return false;

		if ( metaData != null )
		{
			VorbisComment vc = findVorbisComment( metaData );
			if ( vc != null )
			{
				// The name is joined with " - ", as in "Artist - Album - Title", and is set only
				// when the joined text is not empty.
				StringBuilder desc = new StringBuilder();
				fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.ARTIST, R.string.meta_key_artist, single( vc, "artist" ) );
				fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.ALBUM, R.string.meta_key_album, single( vc, "album" ) );
				fileObject.getAttributes().putIfNotEmpty( FileType.MetaTag.TITLE, R.string.meta_key_title, single( vc, "title" ) );
				StringDecoder.appendJoined(
						desc,
						" - ",
						single( vc, "artist" ),
						single( vc, "album" ),
						single( vc, "title" ) );
				if ( desc.length() > 0 )
					fileObject.setOriginalName( desc.toString() );
			}
		}

		return true;
	}

	// The first value of a comment, or null.
	private static String single( VorbisComment vc, String name )
	{
		String[] values = vc.getCommentByName( name );
		return values != null && values.length > 0 ? values[ 0 ] : null;
	}
}
