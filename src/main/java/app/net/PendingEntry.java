/*
 * A queued outgoing packet paired with its destination session record.
 */
package app.net;

public final class PendingEntry {
    public Packet packet;
    public Record record;
    public int retries;
}
