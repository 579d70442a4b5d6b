package com.zalrevo.userend.main.data;

/**
 * Plain data holder for a user's id, session token, device, chat credentials, profile and city,
 * with no behavior.
 */
public class User {
    public int userId;
    public String token;
    public String device;
    public String chatPwd;
    public String chatAccount;
    public int os;
    public String phone;
    public String nickname;
    public String avatar;
    public int sex;
    public String createTime;
    public int type;
    public CityInfo cityInfo;
}
