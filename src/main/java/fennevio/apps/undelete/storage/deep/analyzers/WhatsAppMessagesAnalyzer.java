/*
 * Narrows SQLite recovery to WhatsApp message databases. Once the base class has checked and
 * opened a candidate, matchesSchema requires all eight expected tables and only then retypes the
 * file as WHATSAPP_MESSAGES.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.List;

@ProvidesTypes(FileType.WHATSAPP_MESSAGES)
public class WhatsAppMessagesAnalyzer extends SQLiteAnalyzer {

	public WhatsAppMessagesAnalyzer(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean matchesSchema(FileObject file, SQLiteDatabase database) {
		final List<String> tables = listTables(database);
		
		// Each name must match exactly, including case. The order of checks does not matter, and
		// any single absent table rejects the file with its type unchanged.
		if (!tables.contains("chat_list")) {
			return false;
		}
		
		if (!tables.contains("group_participants")) {
			return false;
		}

		if (!tables.contains("media_refs")) {
			return false;
		}
		
		if (!tables.contains("messages")) {
			return false;
		}
		
		if (!tables.contains("messages_ffs")) {
			return false;
		}
		
		if (!tables.contains("messages_ffs_content")) {
			return false;
		}
		
		if (!tables.contains("props")) {
			return false;
		}
		
		if (!tables.contains("receipts")) {
			return false;
		}
		
		file.setFileType(FileType.WHATSAPP_MESSAGES);
		return true;
	}

}
