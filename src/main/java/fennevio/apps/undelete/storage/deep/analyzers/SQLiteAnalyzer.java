/*
 * Recognises SQLite databases by their 16-byte header string, checks key header fields, and sets
 * the content size from page size times page count. It then opens the recovered data with the
 * platform SQLite library to test its schema. matchesSchema is the hook that subclasses override,
 * listTables gives them the table names, and the opened database is closed whatever the outcome.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.SeekableStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@ProvidesTypes(FileType.SQLITE)
public class SQLiteAnalyzer extends TimeLimitedAnalyzer {

	public static final byte[] SQLITE_HEADER = new byte[] { 'S', 'Q', 'L', 'i', 't', 'e', ' ', 'f', 'o', 'r', 'm', 'a', 't', ' ', '3', 0 };

	public SQLiteAnalyzer(Context ctx) {
		super(ctx);
	}
			
	/**
	 * Returns the names of all tables listed in sqlite_master. An empty result set gives an empty
	 * list, because isAfterLast is true right after moveToFirst.
	 */
	protected List<String> listTables(SQLiteDatabase database) {
		List<String> result = new ArrayList<String>();

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final String tableName = cursor.getString(0);
				result.add(tableName);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception ignore) {}
		}
		return result;
	}

	@Override
	public boolean identify(FileObject file, byte[] header, int headerLength) throws Exception {
		if (this.matchesAt(SQLITE_HEADER, header, headerLength)) {
			file.setFileType(FileType.SQLITE);
			file.setDeletionTime(104857600L);
			return true;
		}

		return false;
	}

	@Override
	protected boolean analyzeDeep(FileObject file, byte[] header, int headerLength) throws Exception {
		final SeekableStream inputPath = file.createTask(file.getStorageSource());
		final byte[] headerBuffer = new byte[100];

		inputPath.seekTo(0x00);

		if (inputPath.read(headerBuffer) != headerBuffer.length)
			return false;

		final ByteBuffer buf = ByteBuffer.wrap(headerBuffer);
		buf.order(ByteOrder.BIG_ENDIAN);

		// Page size
		buf.position(0x10);

		int a = buf.getShort() & 0xFFFF;
		// A stored value of 1 stands for 65536; any other value must lie between 512 and 32768.
		// For example, 0x1000 gives 4096.
		if (a != 1 && (a < 0x200 || a > 0x8000))
			return false;

		final int page_size = (a == 1) ? 0x10000 : a;

		// Write version; the read version byte that follows is skipped
		a = buf.get();
		if (a < 1 || a > 2)
			return false;

		buf.get();

		// Bytes 0x15 to 0x17 must hold exactly 64, 32 and 32; any other value rejects the
		// candidate.
		buf.position(0x15);
		a = buf.get();
		if (a != 0x40) return false;

		a = buf.get();
		if (a != 0x20) return false;

		a = buf.get();
		if (a != 0x20) return false;

		buf.position(0x1C);
		// The page count at offset 0x1C times the page size gives the total; for example, 10 pages
		// of 4096 bytes make 40960. The same value is also stored through setDeletionTime.
		long size = buf.getInt() * page_size;
		file.setContentSize( size );
		file.setDeletionTime(size);

		SQLiteDatabase database = null;
		try {
			// The database is opened read-only at the path that formatPath builds from the storage
			// mount point and the content size just set.
			database = SQLiteDatabase.openDatabase(file.formatPath(file.getStorageSource().getMountPoint(), "", file.getContentSize()), null, SQLiteDatabase.OPEN_READONLY);
			return matchesSchema(file, database);
		} finally {
			if (database != null)
				try {
					database.close();
				} catch (Exception ignore) {}
		}
	}

	protected boolean matchesSchema(final FileObject file, final SQLiteDatabase database) {
		return !listTables(database).isEmpty();
	}
}
