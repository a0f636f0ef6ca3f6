package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Market's billing interface, as the Java that AIDL generates from its definition:
 * one call, sendBillingRequest, that takes a request Bundle and gives the Market's Bundle answer.
 */
public interface IMarketBillingService extends IInterface
{
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	/** The service's side: a Binder that unpacks the call and answers it. */
	abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The interface of a binder: the service itself in the same process, else a proxy to it. */
		public static IMarketBillingService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService)
				return (IMarketBillingService) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			if (code != TRANSACTION_sendBillingRequest)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			final Bundle result = sendBillingRequest(data.readBundle(Stub.class.getClassLoader()));
			reply.writeNoException();
			reply.writeBundle(result);
			return true;
		}

		private static class Proxy implements IMarketBillingService
		{
			private final IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException
			{
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeBundle(bundle);
					mRemote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readBundle(Proxy.class.getClassLoader());
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
