/*
 * Holds one key person's record and lets Android pass it between components as a Parcelable.
 * writeToParcel writes eight strings and then a boolean in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so adding or moving a field means
 * changing both together. Equality and hashing look only at id.
 */
package calritra.acumeet.com.weddingdemo.Constant;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyPeopleItems implements Parcelable {
    public String id;
    public String name;
    public String userImage;
    public String path;
    public String relation;
    public String p2Id;
    public String modifiedOn;
    public String description;
    public boolean isRightPosition;

    public KeyPeopleItems(String id, String name, String userImage, String path, String relation, String p2Id,
                          String modifiedOn, String description, boolean isRightPosition) {
        this.id = id;
        this.name = name;
        this.userImage = userImage;
        this.path = path;
        this.relation = relation;
        this.p2Id = p2Id;
        this.modifiedOn = modifiedOn;
        this.description = description;
        this.isRightPosition = isRightPosition;
    }

    protected KeyPeopleItems(Parcel in) {
        // Java evaluates these arguments left to right, so each read matches the write at the same
        // position in writeToParcel. The last byte becomes the boolean again, with 1 giving true
        // and 0 giving false.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readByte() != 0);
    }

    public static final Creator<KeyPeopleItems> CREATOR = new Creator<KeyPeopleItems>() {
        @Override
        public KeyPeopleItems createFromParcel(Parcel in) {
            return new KeyPeopleItems(in);
        }

        @Override
        public KeyPeopleItems[] newArray(int size) {
            return new KeyPeopleItems[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and a byte, and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(userImage);
        dest.writeString(path);
        dest.writeString(relation);
        dest.writeString(p2Id);
        dest.writeString(modifiedOn);
        dest.writeString(description);
        dest.writeByte((byte) (isRightPosition ? 1 : 0));
    }

    // the same person, whatever the side or the version of the record
    @Override
    public boolean equals(Object o) {
        return o instanceof KeyPeopleItems && id.equals(((KeyPeopleItems) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which keeps it in line with equals, so a HashSet keeps one entry per id.
        return id.hashCode();
    }
}
