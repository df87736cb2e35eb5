package com.telteria.wilddogauth.core.request;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telteria.wilddogauth.core.creator.UserProfileChangeRequestCreator;
import com.telteria.wilddogauth.core.parcelable.AbstractSafeParcelable;

/**
 * This class is a container used to modify the profile of a user. Set only the
 * values that should change.
 */
public class UserProfileChangeRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UserProfileChangeRequest> CREATOR
            = new UserProfileChangeRequestCreator();

    public final int mVersionCode;

    private String strPhotoUri;

    /**
     * The user's new display name. May be {@code null} if not changing the
     * display name.
     */
    private String displayName;

    /**
     * True after setDisplayName(null); writeToParcel then leaves the display name out.
     */
    private boolean isDisplayNameEmpty;

    private boolean isPhotoUriEmpty;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The user's new Photo Url. May be null if not changing the photo url.
     */
    private Uri photoUri;

    UserProfileChangeRequest(
            int versionCode,
            String displayName,
            String strPhotoUri,
            boolean isDisplayNameEmpty,
            boolean isPhotoUriEmpty) {
        this.mVersionCode = versionCode;
        this.displayName = displayName;
        this.strPhotoUri = strPhotoUri;
        this.isDisplayNameEmpty = isDisplayNameEmpty;
        this.isPhotoUriEmpty = isPhotoUriEmpty;
        // A null or empty string gives a null photoUri.
        this.photoUri = (TextUtils.isEmpty(strPhotoUri) ? null : Uri.parse(strPhotoUri));
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Used to set optional parameters to a {@link UserProfileChangeRequest}. Default values are
     * {@code null} for both parameters.
     */
    public static class Builder {

        private String displayName;

        private Uri photoUri;

        private boolean isDisplayNameEmpty;

        private boolean isPhotoUriEmpty;

        /**
         * Every call overrides the previous display name. To keep the current name, do not call
         * this method. To clear the display name, pass {@code null}.
         *
         * @param displayName to be used
         * @return current Builder
         */
        public Builder setDisplayName(String displayName) {
            // Null only raises the clear flag. A name set earlier stays in displayName, and a
            // later non-null call does not lower the flag.
            if(displayName == null){
                this.isDisplayNameEmpty = true;
            }else{
                this.displayName = displayName;
            }
            return this;
        }

        /**
         * Every call overrides the previous photo uri. To keep the current Uri, do not call this
         * method. To clear the Uri, pass {@code null}.
         *
         * @param photoUri to be used
         * @return current Builder
         */
        public Builder setPhotoUri(Uri photoUri) {
            // Same rule as setDisplayName: null raises the flag and keeps any earlier Uri.
            if(photoUri == null){
                this.isPhotoUriEmpty = true;
            }else{
                this.photoUri = photoUri;
            }
            return this;
        }

        /**
         * build the UserProfileChangeRequest
         *
         * @return UserProfileChangeRequest Object
         */
        public UserProfileChangeRequest build() {
            // Version code 1 is the first value written to the parcel.
            return new UserProfileChangeRequest(
                    1,
                    displayName,
                    photoUri == null ? null : photoUri.toString(),
                    isDisplayNameEmpty,
                    isPhotoUriEmpty);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version code is always written. Each string after it is written only when its clear
        // flag is false, so the parcel holds one to three values.
        dest.writeInt(this.mVersionCode);
        if(!isDisplayNameEmpty){
        dest.writeString(this.displayName);
        }
        if(!isPhotoUriEmpty) {
            dest.writeString(this.strPhotoUri);
        }
    }
}
