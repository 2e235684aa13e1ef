// Stand-in for the ads SDK's cache of device facts: here only the display cutouts.
package app.storage;

public final class CacheStore {
    public String cutouts;

    public String getCutouts() {
        return this.cutouts;
    }

    public void setCutouts(String cutouts) {
        this.cutouts = cutouts;
    }
}
