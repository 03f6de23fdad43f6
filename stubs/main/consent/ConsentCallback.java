// Stand-in for the consent service's request parameters.
package consent;

public final class ConsentCallback {
    public final int parameters;

    public ConsentCallback(int parameters) {
        this.parameters = parameters;
    }
}
