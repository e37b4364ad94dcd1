/*
 * Carries an album's id, thumbnail, title and link between screens. writeToParcel flattens the
 * four strings into a Parcel, and CREATOR rebuilds the object from it through the Parcel
 * constructor.
 */
package easy.facebook.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album as it travels in intents and fragment arguments.
 */
public class ParcableAlbumDetails implements Parcelable {
    private String id;
    private String thumbnail;
    private String title;
    private String link;

    public ParcableAlbumDetails(String id, String thumbnail, String title, String link) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.title = title;
        this.link = link;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would swap values between fields.
     */
    protected ParcableAlbumDetails(Parcel in) {
        id = in.readString();
        thumbnail = in.readString();
        title = in.readString();
        link = in.readString();
    }

    /**
     * The platform looks up this public static field by the name CREATOR to rebuild instances from
     * a Parcel.
     */
    public static final Creator<ParcableAlbumDetails> CREATOR = new Creator<ParcableAlbumDetails>() {
        @Override
        public ParcableAlbumDetails createFromParcel(Parcel in) {
            return new ParcableAlbumDetails(in);
        }

        @Override
        public ParcableAlbumDetails[] newArray(int size) {
            return new ParcableAlbumDetails[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(thumbnail);
        dest.writeString(title);
        dest.writeString(link);
    }
}
