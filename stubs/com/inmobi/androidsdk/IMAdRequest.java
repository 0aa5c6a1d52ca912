/* Stand-in for the InMobi ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.inmobi.androidsdk;

public class IMAdRequest {
    public enum ErrorCode {
    }
}
