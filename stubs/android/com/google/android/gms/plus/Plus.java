/* Stand-in for Google Play services plus (not on these machines): a connected client is signed in
 * with the stand-in Google account (Google User, google.user@mail.example). */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    static final String ACCOUNT_NAME = "google.user@mail.example";
    static final Person PERSON = new Person() {
        @Override
        public String getId() {
            return "100000000000000000001";
        }

        @Override
        public Name getName() {
            return new Name() {
                @Override
                public String getGivenName() {
                    return "Google";
                }

                @Override
                public String getFamilyName() {
                    return "User";
                }
            };
        }

        @Override
        public Image getImage() {
            return new Image() {
                @Override
                public boolean hasUrl() {
                    return false;
                }

                @Override
                public String getUrl() {
                    return null;
                }
            };
        }
    };

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {
        /** The signed-in person; null while the client is not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? PERSON : null;
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return ACCOUNT_NAME;
        }

        /** The stand-in keeps no account pairing, so there is nothing to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
