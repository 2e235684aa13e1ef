// Stand-in for androidx's ViewModel base class (not served on Maven Central).
package app.base;

public abstract class StateHolder {
}
