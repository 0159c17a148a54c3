/*
 * Mention token for the Spyglass mentions library, built from one text string. That string is the
 * display text in every mode and the primary suggestion text, and its hash is the suggestion id.
 * Deleting the mention removes it whole. It can be parceled, writing and reading only that string.
 */
package com.talnotec.app.main.comments.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.mentions.Mentionable;

public class Mention implements Mentionable {

    private final String text;

    public Mention(String text) {
        this.text = text;
    }

    protected Mention(Parcel in) {
        this.text = in.readString();
    }

    @NonNull
    @Override
    public String getTextForDisplayMode(@NonNull MentionDisplayMode mode) {
        return text;
    }

    @NonNull
    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Equal texts give equal ids, so two mentions with the same text count as one suggestion.
        return text.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads back this single string.
        dest.writeString(text);
    }

    public static final Parcelable.Creator<Mention> CREATOR = new Parcelable.Creator<Mention>() {
        @Override
        public Mention createFromParcel(Parcel source) {
            return new Mention(source);
        }

        @Override
        public Mention[] newArray(int size) {
            return new Mention[size];
        }
    };
}
