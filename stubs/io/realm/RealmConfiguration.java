// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls.
package io.realm;

/**
 * Names the database file and says what to do with a file that cannot be read.
 */
public class RealmConfiguration {

    final String name;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
