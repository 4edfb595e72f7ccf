/*
 * Downloads the app-wide settings from the app-details endpoint and stores them in Data.appDetail.
 * Call fetches the JSON through CallService and retries when no response comes back. It passes the
 * data object to Response only when the result flag is true. Response copies optional links,
 * contact, social media, ad units, targeting parameters and default player backgrounds into a new
 * AppDetail, leaving absent or rejected values null.
 */
package com.garletor.radyo7.data;

import android.content.Context;

import com.garletor.radyo7.model.AppDetail;
import com.garletor.radyo7.model.TargetingParams;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAppDetails {
    // Requests this instance has sent
    private int calls = 0;

    public FetchAppDetails() {
    }

    /**
     * Runs synchronously and recursively: each retry is a nested call made at once, with no delay.
     * The calls counter is never reset, so a second Call on the same instance gets only the
     * requests left over from the first.
     */
    public void Call(Context context) {
        try {
            String url = DBConfig.PRIMARY_ENDPOINT + DBConfig.APP_DETAILS_ENDPOINT;

            CallService service = new CallService(context);
            // Call service
            JSONObject jsonObject = service.getService(null, "GET", url);

            // A null response sends the same request again, up to 10 requests in all, so the method
            // returns once some response arrives, the JSON fails to parse or the 10th request
            // goes unanswered.
            if(jsonObject == null){
                // No response: retry
                if(++calls < 10)
                    Call(context);
            }else if(jsonObject != null && jsonObject.has("result") && jsonObject.getBoolean("result"))
            {
                // A false or missing result flag, or a data value that Config.isNotNull rejects,
                // leaves Data.appDetail as it was. Otherwise Data.appDetail is overwritten, even
                // with null when Response fails.
                if(jsonObject.has("data") && Config.isNotNull(jsonObject.getString("data"))){
                    Data.appDetail = Response(jsonObject.getJSONObject("data"));
                }
            }
        }
        catch (JSONException e){
        }
    }

    /**
     * Returns null for a null input or when any JSONException is raised while reading. One
     * malformed field, such as social_media holding a string instead of an object, therefore
     * discards the whole result.
     */
    private AppDetail Response(JSONObject response) {
        AppDetail appDetail = new AppDetail();
        if(response == null)
            return null;

        try {

            // Only the strings true or 1 count as having a podcast. Any other value, including
            // false or 0, or a missing key, gives false.
            appDetail.setHasPodcast(
                    response.has("has_podcast") && Config.isNotNull(response.getString("has_podcast")) &&
                            (response.getString("has_podcast").equals("true") || response.getString("has_podcast").equals("1"))
            );


            // Each link follows one pattern: use the string when the key exists and
            // Config.isNotNull accepts it, otherwise store null.
            appDetail.setUrlAbout(
                    response.has("url_about") && Config.isNotNull(response.getString("url_about")) ?
                            response.getString("url_about") : null
            );

            appDetail.setUrlImpressum(
                    response.has("url_impressum") && Config.isNotNull(response.getString("url_impressum")) ?
                            response.getString("url_impressum") : null
            );

            appDetail.setUrlTerms(
                    response.has("url_terms_and_conditions") && Config.isNotNull(response.getString("url_terms_and_conditions")) ?
                            response.getString("url_terms_and_conditions") : null
            );


            appDetail.setUrlPrivacyPolicy(
                    response.has("url_privacy_policy") && Config.isNotNull(response.getString("url_privacy_policy")) ?
                            response.getString("url_privacy_policy") : null
            );

            appDetail.setEmailContact(
                    response.has("email_contact") && Config.isNotNull(response.getString("email_contact")) ?
                            response.getString("email_contact") : null
            );


            // The value is first read as a string only to test it with Config.isNotNull.
            // getJSONObject then throws if it is not an object, which ends the whole parse.
            if(response.has("social_media") && Config.isNotNull(response.getString("social_media"))){
                JSONObject socialMediaJson = response.getJSONObject("social_media");
                if(socialMediaJson != null) {

                    appDetail.setUrlFacebook(
                            socialMediaJson.has("facebook") && Config.isNotNull(socialMediaJson.getString("facebook")) ?
                                    socialMediaJson.getString("facebook") : null
                    );

                    appDetail.setUrlTwitter(
                            socialMediaJson.has("twitter") && Config.isNotNull(socialMediaJson.getString("twitter")) ?
                                    socialMediaJson.getString("twitter") : null
                    );

                    appDetail.setUrlYoutube(
                            socialMediaJson.has("youtube") && Config.isNotNull(socialMediaJson.getString("youtube")) ?
                                    socialMediaJson.getString("youtube") : null
                    );

                    appDetail.setUrlInstagram(
                            socialMediaJson.has("instagram") && Config.isNotNull(socialMediaJson.getString("instagram")) ?
                                    socialMediaJson.getString("instagram") : null
                    );
                }
            }

            if(response.has("advertisement") && Config.isNotNull(response.getString("advertisement"))){
                JSONObject advertisementJson = response.getJSONObject("advertisement");

                if(advertisementJson != null) {

                    if(advertisementJson.has("ad_units") && Config.isNotNull(advertisementJson.getString("ad_units"))){
                        JSONObject adUnitsJson = advertisementJson.getJSONObject("ad_units");

                        if(adUnitsJson != null){


                            // Unlike the other fields, the two ad unit IDs skip the
                            // Config.isNotNull test, so any present value is stored as given.
                            appDetail.setAdUnitFooter(
                                    adUnitsJson.has("footer") ?
                                            adUnitsJson.getString("footer") : null
                                            );

                            appDetail.setAdUnitInterstitial(
                                    adUnitsJson.has("interstitial") ?
                                            adUnitsJson.getString("interstitial") : null
                            );
                        }
                    }

                    if(advertisementJson.has("targeting_parameters") && Config.isNotNull(advertisementJson.getString("targeting_parameters"))){
                        JSONObject targetingParametersJson = advertisementJson.getJSONObject("targeting_parameters");

                        if(targetingParametersJson != null){

                            // Only string values become key/value pairs; numbers, booleans and
                            // nested values are skipped. For a targeting object mapping genre to
                            // the string pop and age to the number 25, only genre=pop is kept.
                            List<TargetingParams> targetingParamsList = new ArrayList<>();
                            Iterator<String> keys = targetingParametersJson.keys();

                            while (keys.hasNext()) {
                                String currentKey = keys.next();
                                if(targetingParametersJson.get(currentKey) instanceof String) {
                                    String currentValue = (String) targetingParametersJson.get(currentKey);

                                    if (Config.isNotNull(currentValue)) {
                                        TargetingParams tp = new TargetingParams();
                                        tp.setKey(currentKey);
                                        tp.setValue(currentValue);
                                        targetingParamsList.add(tp);
                                    }
                                }
                            }

                            // The setter is not called when no pair qualifies.
                            if(targetingParamsList.size() > 0){
                                appDetail.setTargetingParams(targetingParamsList);
                            }
                        }
                    }
                }
            }

                // Each array element is cast to String. The backgrounds are set only if at least
                // one was collected, and they stay in array order.
                if(response.has("default_player_backgrounds") && Config.isNotNull(response.getString("default_player_backgrounds"))){
                    JSONArray defaultPlayerBackgrounds = response.getJSONArray("default_player_backgrounds");

                    if(defaultPlayerBackgrounds != null){
                        List<String> defaultPlayerBackgroundsList = new ArrayList<>();
                        for (int j = 0; j < defaultPlayerBackgrounds.length(); j++) {
                            if(defaultPlayerBackgrounds.get(j) != null)
                                defaultPlayerBackgroundsList.add((String) defaultPlayerBackgrounds.get(j));
                        }

                        if(defaultPlayerBackgroundsList.size() > 0){
                            appDetail.setDefaultPlayerBackgrounds(defaultPlayerBackgroundsList);
                        }
                    }
                }


        } catch (JSONException e) {
            // Discards the fields already copied; Call then stores this null in Data.appDetail.
            return null;
        }

        return appDetail;
    }

}
