package app.network.model;

/**
 * The file-help server's answer: a URL that opens a file kept in private storage.
 */
public class PrivateUrlResponse {
    public String url;
}
