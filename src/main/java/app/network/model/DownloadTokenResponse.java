package app.network.model;

/**
 * The storage server's download token: the key pair that signs download requests, and when it
 * expires (seconds since the epoch).
 */
public class DownloadTokenResponse {
    public String accessKey;
    public String secretKey;
    public long tokenExpireTime;
}
