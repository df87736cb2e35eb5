/*
 * Stores the logged-in user's JSON, login time and balance as strings in the shared preferences,
 * and reads the user back with Gson. The getters parse the stored JSON again on each call rather
 * than using this instance's fields. login returns the same instance after writing.
 */
package com.ralrorix.livestream.client.model;

import android.content.Context;

import com.google.gson.Gson;

public final class UserModel  extends BaseModel{
    private static final String TAG_LOG = UserModel.class.getName();
    public int id;
    public String username;
    public String number;
    public String email;
    public String qq;
    public String typeDomain;
    public String createdAt;
    public String unconfirmedEmail;
    public String confirmedAt;
    public String updatedAt;
    public String registrationIp;
    public String flags;
    public String blockedAt;
    public String authKey;
    public String passwordHash;

    private UserModel() {

    }

    /**
     * Ignores the context and returns a new instance on each call. Constructing it is what opens
     * mPrefs through BaseModel.
     */
    public synchronized static UserModel get(Context context) {
        return new UserModel();
    }

    public boolean isLogged(){
        return mPrefs.contains("com.yun.key.USER");
    }

    public String getUserName(){
        Gson gson=new Gson();
        // An absent key reads as the empty string, which Gson turns into null, so the name is null
        // when no user is stored.
        UserModel userModel = gson.fromJson(mPrefs.getString("com.yun.key.USER", ""), UserModel.class);
        return userModel == null ? null : userModel.username;
    }

    public UserModel getUser(){
        Gson gson=new Gson();
        return gson.fromJson(mPrefs.getString("com.yun.key.USER", ""), UserModel.class);
    }

    /**
     * Because this method is static, it works only after some model has been constructed. A
     * missing key gives 0.0, and a non-numeric value throws NumberFormatException.
     */
    public static double getBalance(){
        return Double.valueOf(mPrefs.getString("com.yun.key.BALANCE","0"));
    }

    /**
     * Makes three separate asynchronous commits. currentTime must be non-null, and a balance of
     * 12.5 is stored as "12.5".
     */
    public UserModel login(String user, double balance, Long currentTime){
        mPrefs.edit()
                .putString("com.yun.key.USER",user)
                .apply();
        mPrefs.edit()
                .putString("com.yun.key.LOGINTIME",currentTime.toString())
                .apply();
        mPrefs.edit()
                .putString("com.yun.key.BALANCE",String.valueOf(balance))
                .apply();
        return  this;
    }

    public void logout(){
        // Clears the whole shared file, which also drops the device that DeviceModel saved.
        mPrefs.edit().clear().apply();
    }
}
