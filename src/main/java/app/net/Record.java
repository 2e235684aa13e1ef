/*
 * Session record linking a numeric id to a peer's host address.
 */
package app.net;

public final class Record {
    public int id;
    public String name;
}
