/* Stand-in for Google Play services plus (not on these machines): the signed-in person's profile. */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    Name getName();

    Image getImage();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface Image {
        boolean hasUrl();

        String getUrl();
    }
}
