// Stand-in for the ad service's ad request, built from its builder.
package ads;

public final class AdListenerAdapter {
    public final AdRequestBuilder builder;

    public AdListenerAdapter(AdRequestBuilder builder) {
        this.builder = builder;
    }
}
