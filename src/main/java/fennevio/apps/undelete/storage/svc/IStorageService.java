/*
 * Defines the Binder contract between the app and a storage service in another process, with a
 * stub that unpacks incoming calls and a proxy that packs outgoing ones. A client calls a proxy
 * method, which writes the interface token and the arguments into a Parcel, sends them with a
 * transaction code, then reads back an exception marker and the result. On the service side,
 * onTransact matches the code, checks the token, reads the arguments in the same order and calls
 * the real implementation. Both sides share the descriptor string and the TRANSACTION_ constants,
 * so each proxy method's write order must match its case's read order exactly. Live objects such
 * as FileSystem and DatabaseFile cross as binders, while StorageVolume values are copied as
 * parcelables.
 */
package fennevio.apps.undelete.storage.svc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.StorageVolume;
import fennevio.apps.undelete.storage.sqlite.DatabaseFile;
import fennevio.apps.undelete.storage.sqlite.ScanListener;

import java.util.List;

/**
 * Every method throws RemoteException because a call may pass through the proxy into another
 * process.
 */
public interface IStorageService extends IInterface {

  /**
   * volume may be null, because the proxy writes a 0 marker in its place; the result is a
   * binder-backed object, so calls on a proxied result also go to the service.
   */
  FileSystem openFileSystem(StorageVolume volume, boolean assumeGeneric, List<String> excludeTypes) throws RemoteException;

  boolean fileExists(String filePath) throws RemoteException;

  void unmount(String path) throws RemoteException;

  /**
   * Returns null when the service gives no descriptor; in that case the reply carries only a 0
   * marker.
   */
  ParcelFileDescriptor openFileDescriptor(String filePath) throws RemoteException;

  List<StorageVolume> getVolumes2() throws RemoteException;

  boolean copyFile(String source, String dest) throws RemoteException;

  DatabaseFile openDatabase(String filePath) throws RemoteException;

  void setAppOpsMode2(int uid, int op, String packageName, int mode) throws RemoteException;

  void mountRoot(String dev, String label, int flags, int mode, int uid) throws RemoteException;

  /**
   * The callback crosses as a binder, so the service can call back into the client's process.
   */
  void registerCallback(String tmpPath, int maxScanCount, ScanListener callback) throws RemoteException;

  boolean isReadable(String filePath) throws RemoteException;

  void unmountPrimary() throws RemoteException;

  int getVersion() throws RemoteException;

  /**
   * Base for the service-side implementation: a subclass supplies the interface methods, and
   * Binder delivers each incoming call to onTransact.
   */
  static abstract class StorageServiceStub extends Binder implements IStorageService {
    
    public StorageServiceStub() {
      // Registering the descriptor lets queryLocalInterface find this object, so a caller in the
      // same process gets it directly instead of a proxy.
      this.attachInterface(this, "fennevio.apps.undelete.storage.svc.IStorageService");
    }
    
    /**
     * A null binder gives null; a binder whose local interface is an IStorageService is returned
     * as is; any other binder is wrapped in a proxy that marshals every call.
     */
    public static IStorageService asInterface(IBinder obj) {
      if (obj == null) return null;
      final IInterface iin = obj.queryLocalInterface("fennevio.apps.undelete.storage.svc.IStorageService");
      if (iin != null && (iin instanceof IStorageService)) return (IStorageService) iin;
      return new StorageServiceProxy(obj);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Answers the platform's interface-descriptor query by writing the descriptor string; no
        // token precedes this request, so none is checked.
        case INTERFACE_TRANSACTION: {
          reply.writeString("fennevio.apps.undelete.storage.svc.IStorageService");
          return true;
        }
        
        case TRANSACTION_getVersion: {
          // enforceInterface throws SecurityException when the incoming token differs from the
          // descriptor, so a parcel built for another interface is rejected before any argument is
          // read.
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final int _result = this.getVersion();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }

        case TRANSACTION_exists: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final boolean _result = this.fileExists(_arg0);
          reply.writeNoException();
          // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any non-zero
          // value as true.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case TRANSACTION_isReadable: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final boolean _result = this.isReadable(_arg0);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case TRANSACTION_openFileDescriptor: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final ParcelFileDescriptor _result = this.openFileDescriptor(_arg0);
          reply.writeNoException();
          // A leading int marks presence: 1 followed by the descriptor, or 0 alone for null, which
          // the proxy reads back as null.
          if ((_result != null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks the descriptor as a return value, which allows
            // the service-side copy to be closed once it is written.
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_openFileSystem: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final StorageVolume _arg0;
          // A non-zero marker means a StorageVolume follows; 0 means the proxy sent null.
          if (data.readInt() != 0) {
            _arg0 = StorageVolume.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          final boolean _arg1 = data.readInt() != 0 ? true : false;
          // createStringArrayList yields null when the proxy wrote a null list.
          final List<String> _arg2 = data.createStringArrayList();
          final FileSystem _result = this.openFileSystem(_arg0, _arg1, _arg2);
          reply.writeNoException();
          // The FileSystem object stays in the service process and only its binder is sent; a null
          // result is written as a null binder.
          reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
          return true;
        }
        case TRANSACTION_getVolumes: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final List<StorageVolume> _result = this.getVolumes2();
          reply.writeNoException();
          // writeTypedList pairs with createTypedArrayList in the proxy, and a null list arrives
          // as null.
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_unmount: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          this.unmount(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_copyFile: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final String _arg1 = data.readString();
          final boolean _result = this.copyFile(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case TRANSACTION_openDatabase: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final DatabaseFile _result = this.openDatabase(_arg0);
          reply.writeNoException();
          reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
          return true;
        }
        case TRANSACTION_newSetAppOps: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final int _arg0 = data.readInt();
          final int _arg1 = data.readInt();
          final String _arg2 = data.readString();
          final int _arg3 = data.readInt();
          this.setAppOpsMode2(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_mountRoot: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final String _arg1 = data.readString();
          final int _arg2 = data.readInt();
          final int _arg3 = data.readInt();
          final int _arg4 = data.readInt();
          this.mountRoot(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unmountPrimary: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          this.unmountPrimary();
          reply.writeNoException();
          return true;
        }
        
        case TRANSACTION_registerCallback: {
          data.enforceInterface("fennevio.apps.undelete.storage.svc.IStorageService");
          final String _arg0 = data.readString();
          final int _arg1 = data.readInt();
          // The client's callback binder is wrapped so the implementation can call it; a null
          // binder yields null.
          final ScanListener _arg2 = ScanListener.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
      }
      
      // Unknown codes go to Binder, which handles the platform's own codes and returns false for
      // the rest.
      return super.onTransact(code, data, reply, flags);
    }
    
    /**
     * Client-side implementation that turns each call into a synchronous transaction on the remote
     * binder.
     */
    private static class StorageServiceProxy implements IStorageService {
      
      /**
       * Binder of the service object in the other process; every call is sent through it.
       */
      private IBinder remote;
      
      StorageServiceProxy(IBinder remote) {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return remote;
      }
      
      @Override
      public FileSystem openFileSystem(StorageVolume volume, boolean assumeGeneric, List<String> excludeTypes) throws RemoteException {
        // Both parcels come from the pool and go back in finally, even when transact or
        // readException throws.
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain(); 
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          // The null marker before the parcelable matches the stub's readInt check.
          if ((volume != null)) {
            _data.writeInt(1);
            volume.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeInt(((assumeGeneric) ? (1) : (0)));
          _data.writeStringList(excludeTypes);
          // Flags 0 makes the call blocking: transact returns only after the service's onTransact
          // has filled _reply.
          remote.transact(StorageServiceStub.TRANSACTION_openFileSystem, _data, _reply, 0);
          // Rethrows any exception the service wrote in place of the no-exception marker, before
          // any result is read.
          _reply.readException();
          // Wraps the returned binder so that calls on the FileSystem reach the service; a null
          // binder gives null.
          return FileSystem.Stub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public List<StorageVolume> getVolumes2() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          remote.transact(StorageServiceStub.TRANSACTION_getVolumes, _data, _reply, 0);
          _reply.readException();
          // Rebuilds a fresh list of StorageVolume copies from the reply.
          final List<StorageVolume> _result = _reply.createTypedArrayList(StorageVolume.CREATOR);
          return _result;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unmountPrimary() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain(); 
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          remote.transact(StorageServiceStub.TRANSACTION_unmountPrimary, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }        
      }

      @Override
      public DatabaseFile openDatabase(String filePath) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(filePath);
          remote.transact(StorageServiceStub.TRANSACTION_openDatabase, _data, _reply, 0);
          _reply.readException();
          final DatabaseFile _result = DatabaseFile.Stub.asInterface(_reply.readStrongBinder());
          return _result;          
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public int getVersion() throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          remote.transact(StorageServiceStub.TRANSACTION_getVersion, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean fileExists(String filePath) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(filePath);
          remote.transact(StorageServiceStub.TRANSACTION_exists, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean isReadable(String filePath) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(filePath);
          remote.transact(StorageServiceStub.TRANSACTION_isReadable, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unmount(String path) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(path);
          remote.transact(StorageServiceStub.TRANSACTION_unmount, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public ParcelFileDescriptor openFileDescriptor(String filePath) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(filePath);
          remote.transact(StorageServiceStub.TRANSACTION_openFileDescriptor, _data, _reply, 0);
          _reply.readException();
          // A 0 marker means the service had no descriptor to return.
          if (_reply.readInt() != 0) {
            return ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
          }
          return null;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean copyFile(String source, String dest) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(source);
          _data.writeString(dest);
          remote.transact(StorageServiceStub.TRANSACTION_copyFile, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void setAppOpsMode2(int uid, int op, String packageName, int mode) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeInt(uid);
          _data.writeInt(op);
          _data.writeString(packageName);
          _data.writeInt(mode);
          remote.transact(StorageServiceStub.TRANSACTION_newSetAppOps, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void mountRoot(String dev, String label, int flags, int mode, int uid) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(dev);
          _data.writeString(label);
          _data.writeInt(flags);
          _data.writeInt(mode);
          _data.writeInt(uid);
          remote.transact(StorageServiceStub.TRANSACTION_mountRoot, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void registerCallback(String tmpPath, int maxScanCount, ScanListener callback) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        final Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("fennevio.apps.undelete.storage.svc.IStorageService");
          _data.writeString(tmpPath);
          _data.writeInt(maxScanCount);
          // Sends the callback's binder, or null, so the service can call back into this process.
          _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(StorageServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

    }
    
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so getVersion uses 1 and
     * unmountPrimary uses 13. The declaration order differs from the numbering. Each value must
     * stay the same on both sides of a connection and be unique among the thirteen codes.
     */
    static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_unmount = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_openDatabase = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getVolumes = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_unmountPrimary = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_openFileSystem = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_newSetAppOps = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_mountRoot = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_exists = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_isReadable = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_openFileDescriptor = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_copyFile = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;


  } 
}
