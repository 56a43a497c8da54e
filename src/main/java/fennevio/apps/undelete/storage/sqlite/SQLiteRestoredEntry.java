/*
 * Parcelable holder for one restored entry: an int kind and a list of values. writeToParcel writes
 * kind and then items, and the Parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package fennevio.apps.undelete.storage.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SQLiteRestoredEntry implements Parcelable 
{
    public int kind;

    public ArrayList<Object> items;
    
    public static final Parcelable.Creator<SQLiteRestoredEntry> CREATOR = new Parcelable.Creator<SQLiteRestoredEntry>()
    {
        @Override
        public SQLiteRestoredEntry createFromParcel(Parcel source)
        {
            return new SQLiteRestoredEntry(source);  
        }

        @Override
        public SQLiteRestoredEntry[] newArray(int size)
        {
            return new SQLiteRestoredEntry[size];
        }
    };

    public SQLiteRestoredEntry()
    {
        items = new ArrayList<Object>();
    }

    protected SQLiteRestoredEntry(Parcel in) 
    {
    	kind = in.readInt();
        // Items are rebuilt with this class's loader, so they must be values Parcel.writeList can
        // write, such as strings, numbers or byte arrays.
        items = in.readArrayList(SQLiteRestoredEntry.class.getClassLoader());
    }
    
    @Override
    public int describeContents() 
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
    	dest.writeInt(kind);
        dest.writeList(items);
    }
}
