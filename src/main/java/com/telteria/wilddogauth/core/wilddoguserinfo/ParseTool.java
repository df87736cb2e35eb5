package com.telteria.wilddogauth.core.wilddoguserinfo;

import android.net.Uri;
import android.text.TextUtils;

import com.telteria.wilddogauth.model.UserInfo;
import com.telteria.wilddogauth.model.TelteriaUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.shaded.wilddogauth.json.JSONArray;
import org.shaded.wilddogauth.json.JSONException;
import org.shaded.wilddogauth.json.JSONObject;

/**
 * 该类用于用户信息的解析
 * */
class ParseTool {
    /**
     * displayName, photoUrl and email are optional, in the user and in each provider entry. Other
     * JSON errors are printed and swallowed. The user is still returned, holding only the fields
     * set before the failing key.
     */
    public static TelteriaUser parseJsonToTelteriaUserByPassword(String token, String info){
        TelteriaUserImp telteriaUser = new TelteriaUserImp();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(info);
            // Only the first entry of users is read; an empty array throws JSONException.
            JSONObject userJson = (JSONObject) jsonObject.getJSONArray("users").get(0);
            telteriaUser.setUid(userJson.getString("localId"));
            // A missing displayName or email leaves null, and a missing photoUrl an empty Uri.
            telteriaUser.setDisplayName(userJson.optString("displayName", null));
            telteriaUser.setPhotoUrl(Uri.parse(userJson.optString("photoUrl")));
            telteriaUser.setEmail(userJson.optString("email", null));
            // The id token is the caller's argument, not a value read from the JSON.
            telteriaUser.setIdToken(token);
            telteriaUser.setProviderId(userJson.getString("providerId"));

            List<String> provider = new ArrayList<>();
            List<UserInfo> providerData = new ArrayList<>();

            jsonArray = userJson.getJSONArray("providerUserInfo");
            // With no provider entries, both lists become immutable empty lists.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject providerJson = jsonArray.getJSONObject(i);
                    provider.add(providerJson.getString("providerId"));
                    TelteriaUserInfoImp telteriaUserInfo = new TelteriaUserInfoImp();
                    telteriaUserInfo.setProviderId(providerJson.getString("providerId"));
                    // Each provider's uid comes from federatedId, not localId.
                    telteriaUserInfo.setUid(providerJson.getString("federatedId"));
                    telteriaUserInfo.setDisplayName(providerJson.optString("displayName", null));
                    // An empty or missing photoUrl or email leaves that field unset.
                    if (!TextUtils.isEmpty(providerJson.optString("photoUrl"))) {
                        telteriaUserInfo.setPhotoUrl(Uri.parse(providerJson.getString("photoUrl")));
                    }
                    if (!TextUtils.isEmpty(providerJson.optString("email"))) {
                        telteriaUserInfo.setEmail(providerJson.getString("email"));
                    }
                    providerData.add(telteriaUserInfo);
                }
            } else {
                provider = Collections.emptyList();
                providerData = Collections.emptyList();
            }
            telteriaUser.setProviders(provider);
            telteriaUser.setProviderData(providerData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return telteriaUser;
    }
}
