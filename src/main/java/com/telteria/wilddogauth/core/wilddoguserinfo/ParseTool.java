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
            JSONObject object = (JSONObject) jsonObject.getJSONArray("users").get(0);
            telteriaUser.setUid(object.getString("localId"));
            // A missing displayName or email leaves null, and a missing photoUrl an empty Uri.
            telteriaUser.setDisplayName(object.optString("displayName", null));
            telteriaUser.setPhotoUrl(Uri.parse(object.optString("photoUrl")));
            telteriaUser.setEmail(object.optString("email", null));
            // The id token is the caller's argument, not a value read from the JSON.
            telteriaUser.setIdToken(token);
            telteriaUser.setProviderId(object.getString("providerId"));

            List<String> provider = new ArrayList<>();
            List<UserInfo> providerData = new ArrayList<>();

            jsonArray = object.getJSONArray("providerUserInfo");
            // With no provider entries, both lists become immutable empty lists.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    provider.add(object1.getString("providerId"));
                    TelteriaUserInfoImp telteriaUserInfo = new TelteriaUserInfoImp();
                    telteriaUserInfo.setProviderId(object1.getString("providerId"));
                    // Each provider's uid comes from federatedId, not localId.
                    telteriaUserInfo.setUid(object1.getString("federatedId"));
                    telteriaUserInfo.setDisplayName(object1.optString("displayName", null));
                    // An empty or missing photoUrl or email leaves that field unset.
                    if (!TextUtils.isEmpty(object1.optString("photoUrl"))) {
                        telteriaUserInfo.setPhotoUrl(Uri.parse(object1.getString("photoUrl")));
                    }
                    if (!TextUtils.isEmpty(object1.optString("email"))) {
                        telteriaUserInfo.setEmail(object1.getString("email"));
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
