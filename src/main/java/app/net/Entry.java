/*
 * Plain holder for a named, coloured, labelled item carried in packets.
 */
package app.net;

public final class Entry {
    public int colour;
    public String label;
    public String name;
}
