/*
 * Recognises a SQLite database as a messages store when listTables reports all eight tables
 * checked below, from "sms" through "pending_msgs". Each check returns false as soon as a name is
 * missing.
 */
package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.List;

@ProvidesTypes( {FileType.MESSAGES_DB} )
public class AndroidMessagesAnalyzer extends SQLiteAnalyzer
{
    public AndroidMessagesAnalyzer( Context context )
    {
        super( context );
    }

    @Override
    protected boolean matchesSchema( FileObject file, SQLiteDatabase db )
    {
        // Names are compared with equals, so they must match exactly and in the same case.
        List<String> tables = listTables( db );
        if ( !tables.contains( "sms" ) )
            return false;

        if ( !tables.contains( "pdu" ) )
            return false;

        if ( !tables.contains( "attachments" ) )
            return false;

        if ( !tables.contains( "part" ) )
            return false;

        if ( !tables.contains( "raw" ) )
            return false;

        if ( !tables.contains( "threads" ) )
            return false;

        if ( !tables.contains( "words" ) )
            return false;

        if ( !tables.contains( "pending_msgs" ) )
            return false;

        // The type is set only after all eight tables are found; a failed match leaves the file
        // type unchanged.
        file.setFileType( FileType.MESSAGES_DB );
        return true;
    }
}
