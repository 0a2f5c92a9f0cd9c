/*
 * Copies the six fields of a gateway bank into a Parcel and back. The Parcel constructor reads in
 * exactly the order writeToParcel writes, and CREATOR is what Android uses to rebuild instances.
 */
package com.cylavik.paysdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CashierGwData as a Parcelable, for the online bank sheet's arguments.
 */
public class CashierGwDataParcelable implements Parcelable {
    public int orderPar;
    public String bankCodePar;
    public String bankNamePar;
    public String iconUrlPar;
    public String sloganPar;
    public String terminalTypePar;

    public CashierGwDataParcelable(int order, String bankCode, String bankName, String iconUrl, String slogan,
                                   String terminalType) {
        orderPar = order;
        bankCodePar = bankCode;
        bankNamePar = bankName;
        iconUrlPar = iconUrl;
        sloganPar = slogan;
        terminalTypePar = terminalType;
    }

    protected CashierGwDataParcelable(Parcel in) {
        // Reads in the same order writeToParcel writes: the int first, then five strings.
        // Reordering either side would shift every field.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderPar);
        dest.writeString(bankCodePar);
        dest.writeString(bankNamePar);
        dest.writeString(iconUrlPar);
        dest.writeString(sloganPar);
        dest.writeString(terminalTypePar);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the class.
     */
    public static final Creator<CashierGwDataParcelable> CREATOR = new Creator<CashierGwDataParcelable>() {
        @Override
        public CashierGwDataParcelable createFromParcel(Parcel in) {
            return new CashierGwDataParcelable(in);
        }

        @Override
        public CashierGwDataParcelable[] newArray(int size) {
            return new CashierGwDataParcelable[size];
        }
    };
}
