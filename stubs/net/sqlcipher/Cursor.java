/* Stand-in for SQLCipher (its native library can't load on the JVM): the cursor type of its queries. */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
