// Stand-in for Google's ads SDK load error.
package i0;

public final class k_2 {
    public final String message;

    public k_2(String message) {
        this.message = message;
    }
}
