package location;

/**
 * One location request's outcome: the latitude and longitude (bd09ll) as text, or the location
 * SDK's failure type and its description.
 */
public interface LocationListener {
    void onSuccess(String lat, String lng);

    void onFailure(int code, String message);
}
