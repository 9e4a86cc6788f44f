/*
 * A parcelable record of one sticker: the pack directory path, the image file name, its emoji list
 * and its size in bytes. Fields are written to a Parcel and read back by the CREATOR in one fixed
 * order.
 */
package com.ixbedex.wastickerapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Sticker implements Parcelable {
    public String dirPath;

    public String imageFileName;

    /**
     * Stays 0 until setSize is called, since neither constructor sets it.
     */
    public long size;

    public List<String> emojis;

    public Sticker(String dirPath, String imageFileName, List<String> emojis) {
        this.dirPath = dirPath;
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Package-private; dirPath stays null and size stays 0 for stickers built this way.
     */
    Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    /**
     * Reads must follow the write order in writeToParcel (dirPath, imageFileName, emojis, size);
     * changing one side alone shifts every later field.
     */
    protected Sticker(Parcel in) {
        dirPath = in.readString();
        imageFileName = in.readString();
        emojis = in.createStringArrayList();
        size = in.readLong();
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirPath);
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
