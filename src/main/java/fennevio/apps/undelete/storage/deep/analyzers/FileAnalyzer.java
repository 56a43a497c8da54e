/*
 * Base for signature analyzers: at construction it gathers every FileType named by @ProvidesTypes
 * on the concrete class and its superclasses, and the support checks compare against that list.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.ArrayList;

/**
 * Analyzes a file segment to determine the type of a file
 */
public abstract class FileAnalyzer
{
	/**
	 * Types collected by the constructor, subclass annotations first, then those of each
	 * superclass in turn.
	 */
	private FileType[] supportedTypes;

	public abstract boolean analyze( FileObject fileObject, byte[] data, int headerOffset ) throws Exception;

	public FileAnalyzer( Context context )
	{
		Class<?> clazz = getClass();
		ArrayList<FileType> types = new ArrayList<FileType>();
		while ( clazz != null && clazz != FileAnalyzer.class )
		{
			ProvidesTypes ann = clazz.getAnnotation( ProvidesTypes.class );
			// The superclass is taken before the null check, so the loop still moves up when a
			// class has no annotation.
			clazz = clazz.getSuperclass();
			if ( ann == null )
				continue;

			for ( FileType type : ann.value() )
			{
				types.add( type );
			}
		}

		supportedTypes = (FileType[]) types.toArray( new FileType[ types.size() ] );
	}

	public abstract boolean identify( FileObject fileObject, byte[] data, int headerOffset ) throws Exception;

	protected boolean isSameType( FileType fileType, FileType type )
	{
		return fileType == type;
	}

	/**
	 * Fails when too few bytes remain; for example, a six-byte signature at offset 10 needs an
	 * array of at least 16 bytes.
	 */
	protected boolean matchesAt( byte[] myBytes, byte[] fileBytes, int offset )
	{
		if ( fileBytes.length < offset + myBytes.length )
			return false;

		for ( int i = 0; i < myBytes.length; i++ )
		{
			if ( myBytes[ i ] != fileBytes[ i + offset ] )
				return false;
		}

		return true;
	}

	public final boolean supportsType( FileType fileType, int[] ordinals )
	{
		// A null ordinal array means no filter.
		if ( ordinals == null )
			return true;

		for ( int ordinal : ordinals )
		{
			for ( FileType type : supportedTypes )
			{
				if ( isSameType( fileType, type ) )
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when any given ordinal equals the ordinal of any collected type; a null array
	 * means no filter and passes, while an empty one fails.
	 */
	public boolean supportsOrdinals( int[] ordinals )
	{
		if ( ordinals == null )
			return true;

		for ( int ordinal : ordinals )
		{
			for ( FileType fileType : supportedTypes )
			{
				if ( ordinal == fileType.ordinal() )
					return true;
			}
		}

		return false;
	}

	public FileType[] getSupportedTypes()
	{
		return supportedTypes;
	}
}
