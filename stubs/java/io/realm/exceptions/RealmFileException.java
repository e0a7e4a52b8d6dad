// Stand-in for io.realm.exceptions.RealmFileException (Realm Java, which is served only for Android devices):
// thrown when a Realm file cannot be read or written, or is opened with another encryption key.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {

    public enum Kind {
        ACCESS_ERROR
    }

    public RealmFileException(Kind kind, String message, Throwable cause) {
        super(kind + ": " + message, cause);
    }
}
