// Stand-in for the ad service's request builder: holds what it is given.
package ads;

public final class AdRequestBuilder {
    public final int type;

    public AdRequestBuilder(int type) {
        this.type = type;
    }
}
