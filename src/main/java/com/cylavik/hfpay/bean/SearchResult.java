/*
 * Parcelable record of one Bluetooth scan hit: name, address, signal strength and raw scan record,
 * plus a device and a bond flag that are set afterwards. Getters replace an empty name with "NULL"
 * and an empty address with "", while the public fields keep the raw values. Because hashing
 * follows name and address only, the same device seen again with a new rssi collapses into one
 * entry in a hash set.
 */
package com.cylavik.hfpay.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.Objects;

/**
 * 搜索结果
 */
@Keep
public class SearchResult implements Parcelable {

    public String name;    //名称
    public String address; //地址
    public int rssi;  //信号强度
    public byte[] scanRecord; //详情

    private BluetoothDevice device;
    public boolean isBond;

    public SearchResult(String name, String address) {
        // rssi starts at 0 and scanRecord at null.
        this(name, address, 0, null);
    }

    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        // "NULL" is a literal display string, not a null reference.
        return TextUtils.isEmpty(name) ? "NULL" : name;
    }

    public String getAddress() {
        return TextUtils.isEmpty(address) ? "" : address;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isBond() {
        return isBond;
    }

    public void setBond(boolean bond) {
        isBond = bond;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Equality uses only name and address, ignoring rssi, scanRecord, device and isBond; either
     * may be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SearchResult other = (SearchResult) obj;
        return Objects.equals(name, other.name) && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address);
    }

    @Override
    public String toString() {
        // Builds JSON-like text with single-quoted values and the scan record as a bracketed list.
        return "{" +
                "\"name\":'" + name + '\'' +
                ", \"address\":'" + address + '\'' +
                ", \"rssi\":" + rssi +
                ", \"scanRecord\":" + Arrays.toString(scanRecord) +
                '}';
    }

    public SearchResult(Parcel in) {
        // Reads fields in the order writeToParcel writes them (device, name, address, rssi,
        // scanRecord), so the two must change together. isBond is not in the parcel, so it comes
        // back false.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested device with flags 0; keep this order in step with the Parcel
        // constructor.
        dest.writeParcelable(device, 0);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }
}
