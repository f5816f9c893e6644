/*
 * Holds ad targeting values that can change. Country, language and channel can be set and read.
 * The three tracking values and the network have getters only, so they can be filled only by
 * copying another Targeting.
 */
package net.sw;

public class Targeting {

    private String country;
    private String language;
    private String channel;
    private String trackingId;
    private String trackingKey;
    private String trackingChannel;
    private String network;

    /**
     * Every field stays null until it is set.
     */
    public Targeting() {
    }

    /**
     * Copies all seven fields by reference. A null argument throws NullPointerException.
     */
    public Targeting(final Targeting other) {
        this.country = other.country;
        this.language = other.language;
        this.channel = other.channel;
        this.trackingId = other.trackingId;
        this.trackingKey = other.trackingKey;
        this.trackingChannel = other.trackingChannel;
        this.network = other.network;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getTrackingKey() {
        return trackingKey;
    }

    public String getTrackingChannel() {
        return trackingChannel;
    }

    public String getNetwork() {
        return network;
    }
}
