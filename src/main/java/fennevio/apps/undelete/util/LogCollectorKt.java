/*
 * A static registry of log collectors. addCollector stores each collector, and collect asks every
 * registered collector for its log files and joins the results into one array.
 */
package fennevio.apps.undelete.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tiny.lib.log.TinyLogger;

public abstract class LogCollectorKt
{
	public interface ICollector
	{
		File[] collectLogs( final File baseFolder, final BufferedWriter osw );
	}

	/**
	 * A HashSet drops a collector equal to one already added and keeps no fixed order, so the
	 * order of the collected files is undefined.
	 */
	private static final Set<ICollector> collectors = new HashSet<>();

	public static void addCollector( final ICollector c )
	{
		collectors.add( c );
		TinyLogger.warn( "L", "Adding collector %s", new Object[] { c } );
	}

	public static File[] collect( final File baseFolder, final BufferedWriter osw ) throws IOException
	{
		final ArrayList<File> logs = new ArrayList<>();
		for( final ICollector c : collectors )
			logs.addAll( Arrays.asList( c.collectLogs( baseFolder, osw ) ) );
		return (File[]) logs.toArray( new File[ logs.size() ] );
	}

	public abstract File[] collectLogs( final File baseFolder, final BufferedWriter osw );
}
