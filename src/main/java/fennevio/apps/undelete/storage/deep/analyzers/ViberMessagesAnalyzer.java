/*
 * Narrows SQLite recovery to Viber message databases. After the base class checks and opens a
 * candidate, matchesSchema accepts it only when all seven expected tables are present, then
 * retypes the file as VIBER_MESSAGES_DB.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.List;

@ProvidesTypes(FileType.VIBER_MESSAGES_DB)
public class ViberMessagesAnalyzer extends SQLiteAnalyzer {

	public ViberMessagesAnalyzer(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean matchesSchema(FileObject file, SQLiteDatabase database) {
		final List<String> tables = listTables(database);
		// Names are compared exactly and case-sensitively. The first missing table ends the check
		// without changing the file type.
		if (!tables.contains("messages")) {
			return false;
		}
		
		if (!tables.contains("stickers")) {
			return false;
		}

		if (!tables.contains("participants")) {
			return false;
		}
		
		if (!tables.contains("messages_calls")) {
			return false;
		}
		
		if (!tables.contains("conversations")) {
			return false;
		}
		
		if (!tables.contains("backgrounds")) {
			return false;
		}
		
		if (!tables.contains("purchase")) {
			return false;
		}
		
		file.setFileType(FileType.VIBER_MESSAGES_DB);
		return true;
	}

}
