/*
 * Binder interface with a single call, start, written in the standard AIDL shape. Stub is the
 * service-side binder that receives transactions, and Proxy is the client-side object that turns
 * calls into transactions. asInterface returns the local object when the binder lives in the same
 * process and wraps it in a Proxy otherwise. Both sides must agree on DESCRIPTOR and
 * TRANSACTION_start for a call to be accepted.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.os.IBinder;
import android.os.RemoteException;

public interface IDownloader extends android.os.IInterface {
	public void start() throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder
			implements
				IDownloader {
		private static final java.lang.String DESCRIPTOR = "com.belvenix.mobile.zs.ntclient.push.IDownloader";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
			// callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDownloader interface, generating a
		 * proxy if needed.
		 */
		public static IDownloader asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDownloader))) {
				return ((IDownloader) iin);
			}
			return new IDownloader.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION : {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_start : {
					// Rejects the call unless the caller wrote the same interface token, as
					// Proxy.start does with writeInterfaceToken.
					data.enforceInterface(DESCRIPTOR);
					this.start();
					reply.writeNoException();
					return true;
				}
			}
			// Any other code falls through to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloader {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void start() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
					// Rethrows on the calling side any exception the remote start reported in the
					// reply.
					_reply.readException();
				} finally {
					// Both parcels come from a pool and are recycled in finally, even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
