/*
 * Declares a Binder contract that lets one process walk the rows and read the column values of a
 * cursor held by another process. A caller passes an IBinder to Stub.asInterface. In the same
 * process that returns the local Stub subclass itself. Otherwise it returns a Proxy, which packs
 * each call into a Parcel, sends it with a numeric code through transact, and unpacks the reply.
 * On the serving side, onTransact checks the interface token, reads the arguments in the order the
 * Proxy wrote them, calls the concrete implementation, then writes an exception header followed by
 * the result. Booleans travel as ints.
 */
package fennevio.apps.undelete.storage.sqlite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because any call may go through a Proxy to another process,
 * where the transport itself can fail.
 */
public interface IDatabaseCursor extends IInterface
{
	/**
	 * Server-side base class: a concrete subclass supplies the cursor methods, and this class
	 * turns incoming transactions into calls on them.
	 */
	public static abstract class Stub extends Binder implements IDatabaseCursor
	{
		/**
		 * Client-side implementation used when the Binder lives in another process; it holds no
		 * cursor state of its own, and every method is one synchronous round trip.
		 */
		private static class Proxy implements IDatabaseCursor
		{
			/**
			 * Remote handle that all transactions go through; asBinder hands it back so the proxy
			 * can itself be sent on in another Parcel.
			 */
			private IBinder binder;

			Proxy(IBinder remote)
			{
				binder = remote;
			}

			public IBinder asBinder()
			{
				return binder;
			}

			/**
			 * Each Proxy method follows the same steps: take two pooled Parcels, write the
			 * interface token and then any argument, transact, check for a remote exception, and
			 * read the result.
			 */
			public byte[] getBlob(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					// Flags 0 make this a two-way call, so transact blocks until the server has
					// filled the reply Parcel.
					binder.transact(BLOB, p1, p2, 0);
					// Must run before the value is read, because the stub writes the exception
					// header first. A failure reported by the server is rethrown here instead of
					// being misread as data.
					p2.readException();
					// Returns null when the stub wrote a null array, so a null blob survives the
					// round trip.
					return p2.createByteArray();
				}
				finally
				{
					// Running in finally returns both Parcels to the pool even when transact or
					// readException throws.
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Sends only the interface token; the reply carries the count as a single int.
			 */
			public int getColumnCount() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(COLUMN_COUNT, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * The column name goes as a Parcel string, and the stub reads it back with readString
			 * in the same position.
			 */
			public int getColumnIndex(String name) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeString(name);
					binder.transact(COLUMN_INDEX, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * The column index goes as an int, and the name comes back as a string, which may be
			 * null if the server wrote null.
			 */
			public String getColumnName(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(COLUMN_NAME, p1, p2, 0);
					p2.readException();
					return p2.readString();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * createStringArray rebuilds the array from the length-prefixed form that
			 * writeStringArray produced on the stub side.
			 */
			public String[] getColumnNames() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(COLUMN_NAMES, p1, p2, 0);
					p2.readException();
					return p2.createStringArray();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Carries no result, yet it still waits for the reply and calls readException, so a
			 * failure while closing on the server reaches the caller.
			 */
			public void close() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(CLOSE, p1, p2, 0);
					p2.readException();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public int getCount() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(COUNT, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Column index goes in as an int; the value comes back as a double read in the order
			 * the stub wrote it.
			 */
			public double getDouble(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(DOUBLE, p1, p2, 0);
					p2.readException();
					return p2.readDouble();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public int getInt(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(INT, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * The value comes back with readLong, matching the stub's writeLong; reading an int
			 * here would leave the Parcel misaligned.
			 */
			public long getLong(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(LONG, p1, p2, 0);
					p2.readException();
					return p2.readLong();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Takes no argument; the current row index comes back as one int.
			 */
			public int getPosition() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(POSITION, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * The value crosses the process boundary as a full int in both directions, matching
			 * the stub's writeInt, and the method returns int rather than short.
			 */
			public int getShort(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(SHORT, p1, p2, 0);
					p2.readException();
					return p2.readInt();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Column index goes in as an int; the reply is read with readString, so a null value
			 * written by the stub arrives as null.
			 */
			public String getString(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(STRING, p1, p2, 0);
					p2.readException();
					return p2.readString();
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Decodes a boolean from an int. The stub writes 1 for true and 0 for false, and any
			 * non-zero value counts as true here.
			 */
			public boolean isAfterLast() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(IS_AFTER_LAST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean isBeforeFirst() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(IS_BEFORE_FIRST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean isClosed() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(IS_CLOSED, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean isFirst() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(IS_FIRST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean isLast() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(IS_LAST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Column index goes in as an int; a reply of 1 means the implementation reported the
			 * cell as null.
			 */
			public boolean isNull(int column) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(column);
					binder.transact(IS_NULL, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * The offset travels as a signed int, so a negative value such as -2 reaches the
			 * implementation unchanged. The reply says whether the move succeeded.
			 */
			public boolean move(int offset) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(offset);
					binder.transact(MOVE, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean moveToFirst() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(MOVE_TO_FIRST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean moveToLast() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(MOVE_TO_LAST, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean moveToNext() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(MOVE_TO_NEXT, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			/**
			 * Unlike move, the argument is an absolute row index. The boolean result is decoded
			 * from an int, as in the other move calls.
			 */
			public boolean moveToPosition(int position) throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					p1.writeInt(position);
					binder.transact(MOVE_TO_POSITION, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}

			public boolean moveToPrevious() throws RemoteException
			{
				android.os.Parcel p1 = Parcel.obtain();
				android.os.Parcel p2 = Parcel.obtain();
				try
				{
					p1.writeInterfaceToken(Stub.DESCRIPTOR);
					binder.transact(MOVE_TO_PREVIOUS, p1, p2, 0);
					p2.readException();
					return p2.readInt() != 0;
				}
				finally
				{
					p2.recycle();
					p1.recycle();
				}
			}
		}

		/**
		 * Token that the Proxy writes first in every request, that enforceInterface checks on the
		 * server, and that attachInterface and queryLocalInterface use as a lookup key. Both
		 * processes must use the same string.
		 */
		private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.sqlite.IDatabaseCursor";
		/**
		 * Transaction codes that pair each Proxy method with its onTransact case. The 25 values
		 * are distinct and run from 1 to 25. Changing one on only one side sends calls to the
		 * wrong method.
		 */
		static final int BLOB = 7;
		static final int CLOSE = 25;
		static final int COLUMN_COUNT = 2;
		static final int COLUMN_INDEX = 3;
		static final int COLUMN_NAME = 4;
		static final int COLUMN_NAMES = 1;
		static final int COUNT = 5;
		static final int DOUBLE = 8;
		static final int INT = 9;
		static final int IS_AFTER_LAST = 14;
		static final int IS_BEFORE_FIRST = 15;
		static final int IS_CLOSED = 24;
		static final int IS_FIRST = 16;
		static final int IS_LAST = 17;
		static final int IS_NULL = 13;
		static final int LONG = 10;
		static final int MOVE = 18;
		static final int MOVE_TO_FIRST = 19;
		static final int MOVE_TO_LAST = 20;
		static final int MOVE_TO_NEXT = 21;
		static final int MOVE_TO_POSITION = 22;
		static final int MOVE_TO_PREVIOUS = 23;
		static final int POSITION = 6;
		static final int SHORT = 11;
		static final int STRING = 12;

		/**
		 * Registers this object under DESCRIPTOR, so that queryLocalInterface in the same process
		 * finds it and asInterface can skip marshalling.
		 */
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. For a binder owned by this process it returns the Stub
		 * cast directly. For any other binder it wraps it in a new Proxy, so remote calls go
		 * through Parcels.
		 */
		public static IDatabaseCursor asInterface(IBinder obj)
		{
			if (obj == null) return null;
			IInterface p = obj.queryLocalInterface(DESCRIPTOR);
			if (p != null && p instanceof IDatabaseCursor) return (IDatabaseCursor) p;
			return new Proxy(obj);
		}

		/**
		 * The Stub is its own Binder, so it can be written into a Parcel and reach another process
		 * as a remote handle.
		 */
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Each case checks the token before reading arguments, then calls the subclass method.
		 * writeNoException comes only after the call returns, because the Proxy expects the header
		 * before the value.
		 */
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
				// Answers descriptor queries without checking a token; callers use this to learn
				// which interface a remote binder implements.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case COLUMN_NAMES:
					data.enforceInterface(DESCRIPTOR);
					// A switch body is one scope. Locals declared in one case (ret, val1, v, str1,
					// bval) are reused by later cases, so moving a declaring case below one that
					// uses it stops the code compiling.
					String ret[] = getColumnNames();
					reply.writeNoException();
					reply.writeStringArray(ret);
					return true;
				case COLUMN_COUNT:
					data.enforceInterface(DESCRIPTOR);
					int val1 = getColumnCount();
					reply.writeNoException();
					reply.writeInt(val1);
					return true;
				case COLUMN_INDEX:
					data.enforceInterface(DESCRIPTOR);
					// Arguments are read in the same order and with the same types the Proxy wrote
					// them; any mismatch shifts every later read.
					String str1 = data.readString();
					val1 = getColumnIndex(str1);
					reply.writeNoException();
					reply.writeInt(val1);
					return true;
				case COLUMN_NAME:
					data.enforceInterface(DESCRIPTOR);
					int v = data.readInt();
					String str2 = getColumnName(v);
					reply.writeNoException();
					reply.writeString(str2);
					return true;
				case COUNT:
					data.enforceInterface(DESCRIPTOR);
					val1 = getCount();
					reply.writeNoException();
					reply.writeInt(val1);
					return true;
				case POSITION:
					data.enforceInterface(DESCRIPTOR);
					val1 = getPosition();
					reply.writeNoException();
					reply.writeInt(val1);
					return true;
				case BLOB:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					// A null array returned by the implementation is written as null and comes out
					// as null on the client.
					byte vb[] = getBlob(v);
					reply.writeNoException();
					reply.writeByteArray(vb);
					return true;
				case DOUBLE:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					double vd = getDouble(v);
					reply.writeNoException();
					reply.writeDouble(vd);
					return true;
				case INT:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					val1 = getInt(v);
					reply.writeNoException();
					reply.writeInt(val1);
					return true;
				case LONG:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					long vl = getLong(v);
					reply.writeNoException();
					reply.writeLong(vl);
					return true;
				case SHORT:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					// v holds the column index on the way in and is then overwritten with the
					// result, which is written as an int.
					v = getShort(v);
					reply.writeNoException();
					reply.writeInt(v);
					return true;
				case STRING:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					str1 = getString(v);
					reply.writeNoException();
					reply.writeString(str1);
					return true;
				case IS_NULL:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					boolean bval = isNull(v);
					reply.writeNoException();
					// Encodes the boolean as 1 or 0, which the Proxy turns back into a boolean
					// with readInt != 0.
					reply.writeInt(bval ? 1 : 0);
					return true;
				case IS_AFTER_LAST:
					data.enforceInterface(DESCRIPTOR);
					bval = isAfterLast();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case IS_BEFORE_FIRST:
					data.enforceInterface(DESCRIPTOR);
					bval = isBeforeFirst();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case IS_FIRST:
					data.enforceInterface(DESCRIPTOR);
					bval = isFirst();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case IS_LAST:
					data.enforceInterface(DESCRIPTOR);
					bval = isLast();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					// The offset is passed through unchanged, so its range rules are whatever the
					// implementation enforces.
					bval = move(v);
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE_TO_FIRST:
					data.enforceInterface(DESCRIPTOR);
					bval = moveToFirst();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE_TO_LAST:
					data.enforceInterface(DESCRIPTOR);
					bval = moveToLast();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE_TO_NEXT:
					data.enforceInterface(DESCRIPTOR);
					bval = moveToNext();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE_TO_POSITION:
					data.enforceInterface(DESCRIPTOR);
					v = data.readInt();
					bval = moveToPosition(v);
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case MOVE_TO_PREVIOUS:
					data.enforceInterface(DESCRIPTOR);
					bval = moveToPrevious();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				case IS_CLOSED:
					data.enforceInterface(DESCRIPTOR);
					bval = isClosed();
					reply.writeNoException();
					reply.writeInt(bval ? 1 : 0);
					return true;
				// Writes only the exception header; the Proxy reads nothing after it.
				case CLOSE:
					data.enforceInterface(DESCRIPTOR);
					close();
					reply.writeNoException();
					return true;
			}
			// Codes not listed above go to Binder's default handling, which deals with the
			// framework's own codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Each method below corresponds to one transaction code. A Stub subclass implements it for
	 * real, while the Proxy only forwards it.
	 */
	public void close() throws RemoteException;

	public byte[] getBlob(int column) throws RemoteException;

	public int getColumnCount() throws RemoteException;

	public int getColumnIndex(String name) throws RemoteException;

	public String getColumnName(int column) throws RemoteException;

	public String[] getColumnNames() throws RemoteException;

	public int getCount() throws RemoteException;

	public double getDouble(int column) throws RemoteException;

	public int getInt(int column) throws RemoteException;

	public long getLong(int column) throws RemoteException;

	public int getPosition() throws RemoteException;

	/**
	 * Declared as returning int; the value is carried as an int across the Binder boundary.
	 */
	public int getShort(int column) throws RemoteException;

	public String getString(int column) throws RemoteException;

	public boolean isAfterLast() throws RemoteException;

	public boolean isBeforeFirst() throws RemoteException;

	public boolean isClosed() throws RemoteException;

	public boolean isFirst() throws RemoteException;

	public boolean isLast() throws RemoteException;

	public boolean isNull(int column) throws RemoteException;

	/**
	 * Takes a row offset relative to the current position rather than an absolute index; compare
	 * moveToPosition below.
	 */
	public boolean move(int offset) throws RemoteException;

	public boolean moveToFirst() throws RemoteException;

	public boolean moveToLast() throws RemoteException;

	public boolean moveToNext() throws RemoteException;

	/**
	 * Takes an absolute row index and returns whether the implementation reached that row.
	 */
	public boolean moveToPosition(int position) throws RemoteException;

	public boolean moveToPrevious() throws RemoteException;
}
