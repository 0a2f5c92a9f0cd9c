/*
 * Bridge action getLocation: execute answers with a JSONObject holding the latitude and longitude
 * strings from the LocationInfo it was built with. checkParams accepts any data.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLocation: answers the page with the latitude and longitude its LocationInfo gives.
 */
public class GetLocationAction extends BaseJsAction {

    private LocationInfo mLocationInfo;

    public GetLocationAction(LocationInfo locationInfo) {
        this.mLocationInfo = locationInfo;
    }

    public GetLocationAction() {}

    /**
     * An inner, non-static abstract class, so an instance of a subclass can only be created with
     * an enclosing GetLocationAction instance.
     */
    public abstract class LocationInfo {
        public abstract String getLatitude();

        public abstract String getLongitude();
    }

    @Override
    public String getActionName() {
        return "getLocation";
    }

    @Override
    public boolean checkParams(Object data) {
        return true;
    }

    @Override
    public Object execute(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        // An action built with the no-argument constructor has no LocationInfo and answers with an
        // empty object {}.
        if (mLocationInfo != null) {
            try {
                jsonObject.put("latitude", mLocationInfo.getLatitude());
                jsonObject.put("longitude", mLocationInfo.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
