/*
 * User-check result: a success flag, a message, a new-user flag, the ad platform and version
 * strings.
 */
package com.evvelix.always.color.bean;

public class CheckUserResult {

    public boolean isSuccess;
    public String message;
    public boolean new_user;

    public String ad_platform;

    public String current_version;

    public String minimum_version;
}
