/*
 * Binder interface with one blocking call that applies a patch file to an old file to produce a
 * new one, and returns whether it worked. Stub.asInterface turns an IBinder into an IApplyPatch.
 * Across processes the caller gets a Proxy, which packs the three paths into a Parcel. On the
 * serving side, the Stub's onTransact unpacks them in the same order and calls the implementation.
 */
package com.torsavex.awesome.wvcache.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApplyPatch extends IInterface {
   boolean combinedPatch(String oldFilePath, String newFilePath, String pathFilePath) throws RemoteException;

   public abstract static class Stub extends Binder implements IApplyPatch {
      private static final String DESCRIPTOR = "com.torsavex.awesome.wvcache.aidl.IApplyPatch";
      static final int TRANSACTION_combinedPatch = 1;

      public Stub() {
         this.attachInterface(this, "com.torsavex.awesome.wvcache.aidl.IApplyPatch");
      }

      public static IApplyPatch asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.torsavex.awesome.wvcache.aidl.IApplyPatch");
            // A binder from the same process yields the Stub itself, so calls skip parceling; any
            // other binder is wrapped in a Proxy.
            return (IApplyPatch)(localInterface != null && localInterface instanceof IApplyPatch ? (IApplyPatch)localInterface : new Proxy(binder));
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // Throws if the caller's interface token differs; the three strings are then read in
            // the order Proxy wrote them: old, new, patch.
            data.enforceInterface("com.torsavex.awesome.wvcache.aidl.IApplyPatch");
            boolean result = this.combinedPatch(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         // For this descriptor query the reply carries only the interface name, with no exception
         // header.
         case 1598968902:
            reply.writeString("com.torsavex.awesome.wvcache.aidl.IApplyPatch");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IApplyPatch {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.torsavex.awesome.wvcache.aidl.IApplyPatch";
         }

         @Override
         public boolean combinedPatch(String oldFilePath, String newFilePath, String pathFilePath) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.torsavex.awesome.wvcache.aidl.IApplyPatch");
               data.writeString(oldFilePath);
               data.writeString(newFilePath);
               data.writeString(pathFilePath);
               // Flags 0 make this a two-way call that blocks until the remote combinedPatch
               // returns; readException rethrows any exception the other side wrote, and a nonzero
               // int means success.
               this.mRemote.transact(1, data, reply, 0);
               reply.readException();
               result = reply.readInt() != 0;
            } finally {
               // Both parcels come from a pool and are returned even when transact or
               // readException throws.
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }
}
