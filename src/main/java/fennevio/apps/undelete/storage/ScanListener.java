/*
 * Defines a Binder callback that carries scan progress, found files and folders, and errors from
 * one process to another. A receiver extends ScanListenerStub, whose onTransact reads each
 * incoming Parcel and calls the matching method on itself. asInterface gives callers either that
 * local object directly or a ScanListenerProxy, which writes the same arguments into a Parcel and
 * sends them under a numeric transaction code. Proxy and stub share the descriptor string, the
 * transaction codes and the argument order, so all three must change together. Every proxy call is
 * one-way, so the caller does not wait for the receiver.
 */
package fennevio.apps.undelete.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanListener extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class ScanListenerStub extends Binder implements
			ScanListener {

		public ScanListenerStub() {
			// Registers this object under the descriptor so queryLocalInterface in the same
			// process returns it and asInterface can skip the proxy.
			this.attachInterface(this,
					"fennevio.apps.undelete.storage.IScanListener");
		}

		/**
		 * Cast an IBinder object into an
		 * fennevio.apps.undelete.storage.IScanListener interface, generating a
		 * proxy if needed.
		 */
		public static ScanListener asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj
					.queryLocalInterface("fennevio.apps.undelete.storage.IScanListener");
			// A local hit means caller and listener share a process, so calls run directly on the
			// same object without parceling.
			if (((iin != null) && (iin instanceof ScanListener))) {
				return ((ScanListener) iin);
			}
			// Otherwise the binder belongs to another process, and every call goes through a proxy
			// that marshals its arguments.
			return new ScanListenerProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the descriptor query; this is the only case that writes anything to reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString("fennevio.apps.undelete.storage.IScanListener");
				return true;
			}
			case TRANSACTION_onError: {
				// enforceInterface throws SecurityException when the parcel's leading token is not
				// this descriptor, so mismatched callers never reach onError.
				data.enforceInterface("fennevio.apps.undelete.storage.IScanListener");
				int msg_id;
				msg_id = data.readInt();
				String error;
				error = data.readString();
				this.onError(msg_id, error);
				return true;
			}
			case TRANSACTION_onProgress: {
				data.enforceInterface("fennevio.apps.undelete.storage.IScanListener");
				int progress;
				progress = data.readInt();
				String path;
				path = data.readString();
				this.onProgress(progress, path);
				return true;
			}
			case TRANSACTION_onFileFound: {
				data.enforceInterface("fennevio.apps.undelete.storage.IScanListener");
				FileObject files;
				// A leading int of 0 marks a null FileObject; any other value means a parceled
				// object follows, matching the 1 or 0 the proxy writes.
				if ((0 != data.readInt())) {
					files = FileObject.CREATOR.createFromParcel(data);
				} else {
					files = null;
				}
				this.onFileFound(files);
				return true;
			}
			case TRANSACTION_onFoldersFound: {
				data.enforceInterface("fennevio.apps.undelete.storage.IScanListener");
				FileObject folder;
				if ((0 != data.readInt())) {
					folder = FileObject.CREATOR.createFromParcel(data);
				} else {
					folder = null;
				}
				final int len;
				len = data.readInt();
				final long[] found;
				// createLongArray reads a length prefix and then that many longs; a null array
				// written by the proxy comes back as null.
				found = data.createLongArray();
				final int max;
				max = data.readInt();
				// Arguments are read in the proxy's write order (flag and folder, len, array,
				// max); reading them in another order would misassign every later value.
				this.onFoldersFound(folder, len, found, max);
				return true;
			}
			case TRANSACTION_onFilesFound: {
				data.enforceInterface("fennevio.apps.undelete.storage.IScanListener");
				FileObject folder;
				if ((0 != data.readInt())) {
					folder = FileObject.CREATOR.createFromParcel(data);
				} else {
					folder = null;
				}
				final int len;
				len = data.readInt();
				final long[] found;
				found = data.createLongArray();
				final int max;
				max = data.readInt();
				this.onFilesFound(folder, len, found, max);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class ScanListenerProxy implements ScanListener {
			/**
			 * The remote binder that receives every marshalled call; it is set once in the
			 * constructor and never replaced.
			 */
			private IBinder mRemote;

			ScanListenerProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onProgress(int progress, String path)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("fennevio.apps.undelete.storage.IScanListener");
					_data.writeInt(progress);
					_data.writeString(path);
					// With FLAG_ONEWAY, transact returns without waiting for the receiver to run
					// onProgress, so no reply parcel is needed and null is passed.
					mRemote.transact(ScanListenerStub.TRANSACTION_onProgress, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override
			public void onFoldersFound(FileObject files, int len,
					long[] foundfolders, int maxlen) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("fennevio.apps.undelete.storage.IScanListener");
					if ((files != null)) {
						_data.writeInt(1);
						// The flag 1 written just before lets the stub know that a FileObject
						// follows.
						files.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(len);
					_data.writeLongArray(foundfolders);
					_data.writeInt(maxlen);
					mRemote.transact(ScanListenerStub.TRANSACTION_onFoldersFound, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onError(int error_id, String msg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("fennevio.apps.undelete.storage.IScanListener");
					_data.writeInt(error_id);
					_data.writeString(msg);
					mRemote.transact(ScanListenerStub.TRANSACTION_onError, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onFileFound(FileObject file) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("fennevio.apps.undelete.storage.IScanListener");
					if ((file != null)) {
						_data.writeInt(1);
						file.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(ScanListenerStub.TRANSACTION_onFileFound, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onFilesFound(FileObject files, int len,
					long[] foundfiles, int maxlen) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("fennevio.apps.undelete.storage.IScanListener");
					if ((files != null)) {
						_data.writeInt(1);
						files.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(len);
					_data.writeLongArray(foundfiles);
					_data.writeInt(maxlen);
					mRemote.transact(ScanListenerStub.TRANSACTION_onFilesFound, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus a fixed offset; for example, onFoldersFound
		 * uses offset 3. The stub's switch and the proxy must use the same value for each method,
		 * and no two methods may share one.
		 */
		static final int TRANSACTION_onFilesFound = IBinder.FIRST_CALL_TRANSACTION + 4;

		static final int TRANSACTION_onFoldersFound = IBinder.FIRST_CALL_TRANSACTION + 3;

		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 0;

		static final int TRANSACTION_onFileFound = IBinder.FIRST_CALL_TRANSACTION + 2;

		static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
	}

	void onProgress(int progress, String path) throws RemoteException;

	void onFileFound(FileObject file) throws RemoteException;

	/**
	 * Uses the same wire layout as onFoldersFound but is dispatched under its own code, offset 4,
	 * so the receiver can tell files from folders.
	 */
	void onFilesFound(FileObject folder, int len, long[] found, int max)
			throws RemoteException;

	void onFoldersFound(FileObject folder, int len, long[] found, int max)
			throws RemoteException;

	void onError(int errorId, String msg) throws RemoteException;
}
