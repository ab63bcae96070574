/*
 * Carries one gallery entry between screens as a Parcelable. All of its fields are public and set
 * once by the constructor.
 */
package calritra.acumeet.com.weddingdemo.Constant;

import android.os.Parcel;
import android.os.Parcelable;

// An image or video of an album; imagePosition numbers the images for the viewer (-1 for a video).
public class GalleryItems implements Parcelable {
    public String id;
    public String type;
    public String path;
    public String thumbnail;
    public String name;
    public int width;
    public int height;
    public int imagePosition;

    public GalleryItems(String id, String type, String path, String thumbnail, String name, int width, int height, int imagePosition) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.thumbnail = thumbnail;
        this.name = name;
        this.width = width;
        this.height = height;
        this.imagePosition = imagePosition;
    }

    protected GalleryItems(Parcel in) {
        // Reads in exactly the order writeToParcel writes: five strings, then width, height and
        // imagePosition. Any new field has to be added at the same place in both.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Android looks up this static CREATOR to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<GalleryItems> CREATOR = new Creator<GalleryItems>() {
        @Override
        public GalleryItems createFromParcel(Parcel in) {
            return new GalleryItems(in);
        }

        @Override
        public GalleryItems[] newArray(int size) {
            return new GalleryItems[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeString(thumbnail);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(imagePosition);
    }
}
