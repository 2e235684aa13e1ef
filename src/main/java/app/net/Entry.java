package app.net;

public final class Entry {
    public int count;
    public String label;
    public String name;
}
