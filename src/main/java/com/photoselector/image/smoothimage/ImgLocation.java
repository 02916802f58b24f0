package com.photoselector.image.smoothimage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a thumbnail sits on the screen (screen coordinates and size). The big-image viewer grows
 * out of it and shrinks back into it. finishNOAnim marks a location that must not be updated while
 * the viewer is open.
 */
public class ImgLocation implements Parcelable {
    private int locationX;
    private int locationY;
    private int width;
    private int height;
    private boolean finishNOAnim;

    public ImgLocation() {
    }

    protected ImgLocation(Parcel in) {
        locationX = in.readInt();
        locationY = in.readInt();
        width = in.readInt();
        height = in.readInt();
        finishNOAnim = in.readByte() != 0;
    }

    public static final Creator<ImgLocation> CREATOR = new Creator<ImgLocation>() {
        @Override
        public ImgLocation createFromParcel(Parcel in) {
            return new ImgLocation(in);
        }

        @Override
        public ImgLocation[] newArray(int size) {
            return new ImgLocation[size];
        }
    };

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isFinishNOAnim() {
        return finishNOAnim;
    }

    public void setFinishNOAnim(boolean finishNOAnim) {
        this.finishNOAnim = finishNOAnim;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationX);
        dest.writeInt(locationY);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (finishNOAnim ? 1 : 0));
    }
}
