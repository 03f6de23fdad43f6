// Stand-in for the consent service's request parameters.
package consent;

public final class ConsentRequestParameters {
    public final int value;

    public ConsentRequestParameters(int value) {
        this.value = value;
    }
}
