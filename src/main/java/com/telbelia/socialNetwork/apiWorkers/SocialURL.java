/*
 * Three relative session paths, one per constant, each stored once and read back through
 * getDomain.
 */
package com.telbelia.socialNetwork.apiWorkers;

public enum SocialURL {

    VK("sessions/vk"),
    FB("sessions/fb"),
    RECEIPT("sessions/android_subscription");

    SocialURL(String domain) {
        this.domain = domain;
    }

    private final String domain;

    public final String getDomain() { return domain; }
}
