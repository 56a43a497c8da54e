/*
 * Recognises a SQLite database as a call log store by its table set. matchesSchema asks listTables
 * for the table names and needs eight exact names. It sets the type to CALL_LOGS_DB only after all
 * eight are found.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.List;

@ProvidesTypes( {FileType.CALL_LOGS_DB} )
public class AndroidCallLogsAnalyzer extends SQLiteAnalyzer
{
    public AndroidCallLogsAnalyzer( Context context )
    {
        super( context );
    }

    @Override
    protected boolean matchesSchema( FileObject file, SQLiteDatabase db )
    {
        // List.contains compares with equals, so each name must match exactly and in the same
        // case.
        List<String> tables = listTables( db );
        if ( !tables.contains( "calls" ) )
            return false;

        if ( !tables.contains( "contacts" ) )
            return false;

        if ( !tables.contains( "data" ) )
            return false;

        if ( !tables.contains( "directories" ) )
            return false;

        if ( !tables.contains( "groups" ) )
            return false;

        if ( !tables.contains( "mimetypes" ) )
            return false;

        if ( !tables.contains( "raw_contacts" ) )
            return false;

        if ( !tables.contains( "accounts" ) )
            return false;

        // This is reached only after every check passes, so a database that fails keeps its
        // earlier file type.
        file.setFileType( FileType.CALL_LOGS_DB );
        return true;
    }
}
