/*
 * An ad's creative: image URLs in server order, plus an optional title and summary that are null
 * when absent.
 */
package adsdk.core.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdMaterial {
    private final List<String> imageUrls = new ArrayList<>();
    private final String title;
    private final String summary;

    public AdMaterial(JSONObject json) {
        // An absent array leaves the list empty, and BaseAd's download of an empty list reports
        // success at once.
        JSONArray urls = json.optJSONArray("imageUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            imageUrls.add(urls.optString(i));
        }
        title = json.optString("title", null);
        summary = json.optString("summary", null);
    }

    public List<String> getImageUrls() { return imageUrls; }

    public String getTitle() { return title; }

    public String getSummary() { return summary; }
}
