/*
 * Defines a one-way Binder callback through which a scan reports status lines, restored entries
 * and errors to a listener that may live in another process. Proxy methods write the descriptor
 * token and the arguments into a Parcel and send it with FLAG_ONEWAY and no reply parcel. The
 * caller therefore does not wait, and no exception from the listener comes back to it.
 * Stub.onTransact reads the arguments back in the same order and dispatches to onError, onStatus
 * or onEntry without writing a reply. The transaction codes at the end of Stub are shared by both
 * sides and must stay aligned.
 */
package fennevio.apps.undelete.storage.sqlite;

public interface ScanListener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements fennevio.apps.undelete.storage.sqlite.ScanListener
  {
    private static final java.lang.String DESCRIPTOR = "fennevio.apps.undelete.storage.sqlite.ISQLiteScanListener";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into a fennevio.apps.undelete.storage.sqlite.ScanListener interface,
     * generating a proxy if needed.
     */
    public static fennevio.apps.undelete.storage.sqlite.ScanListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof fennevio.apps.undelete.storage.sqlite.ScanListener))) {
        return ((fennevio.apps.undelete.storage.sqlite.ScanListener)iin);
      }
      return new fennevio.apps.undelete.storage.sqlite.ScanListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the framework's descriptor request so the other side can confirm which
          // interface this binder implements.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onError:
        {
          // enforceInterface rejects a parcel whose token does not match, before any argument is
          // read.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onError(_arg0, _arg1);
          // No reply is written, because the proxy sends every call one-way.
          return true;
        }
        case TRANSACTION_onStatus:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onStatus(_arg0, _arg1);
          return true;
        }
        case TRANSACTION_onEntry:
        {
          data.enforceInterface(descriptor);
          fennevio.apps.undelete.storage.sqlite.SQLiteRestoredEntry _arg0;
          // A leading int marks whether an entry follows. 0 means null; any other value means the
          // entry's parcel data comes next, as Proxy.onEntry writes it.
          if ((0!=data.readInt())) {
            _arg0 = fennevio.apps.undelete.storage.sqlite.SQLiteRestoredEntry.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onEntry(_arg0);
          return true;
        }
        default:
        {
          // Unknown codes fall through to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements fennevio.apps.undelete.storage.sqlite.ScanListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      @Override public void onStatus(int autoId, java.lang.String status) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(autoId);
          _data.writeString(status);
          // FLAG_ONEWAY returns at once without waiting for the listener, and the reply is null
          // since none is sent.
          mRemote.transact(Stub.TRANSACTION_onStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onEntry(fennevio.apps.undelete.storage.sqlite.SQLiteRestoredEntry restored) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The 1/0 marker lets a null entry cross the boundary. onTransact reads it before
          // deciding whether to build an SQLiteRestoredEntry.
          if ((restored!=null)) {
            _data.writeInt(1);
            restored.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onEntry, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onError(int errorCode, java.lang.String error) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(errorCode);
          _data.writeString(error);
          mRemote.transact(Stub.TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * Codes are fixed offsets from FIRST_CALL_TRANSACTION. Changing them on only one side would
     * route calls to the wrong method.
     */
    static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onEntry = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public void onStatus(int autoId, java.lang.String status) throws android.os.RemoteException;
  public void onEntry(fennevio.apps.undelete.storage.sqlite.SQLiteRestoredEntry restored) throws android.os.RemoteException;
  public void onError(int errorCode, java.lang.String error) throws android.os.RemoteException;
}
