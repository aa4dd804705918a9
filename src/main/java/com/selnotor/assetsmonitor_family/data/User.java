/*
 * Plain holder for one user's account fields, with a getter and setter for each. The two db
 * methods hand this object to the database helper obtained from DataManager, one to insert it and
 * one to update the stored row.
 */
package com.selnotor.assetsmonitor_family.data;

/**
 * 用户信息
 * 注，该类不可序列化
 */
public class User {

    /**
     * The passwordPolicy field is meant to hold one of these three values, but neither the
     * constructor nor the setter checks it.
     */
    public final static int PASSWORD_POLICY_UNKNOWN = 0;    // 未知
    public final static int PASSWORD_POLICY_NOT_NULL = 1;   // 密码不能为空
    public final static int PASSWORD_POLICY_NO_PASSWORD = 2;// 不使用密码登录

    private int id;                 // ID
    private String name;            // 用户名
    private String mail;            // 邮箱
    private String phone;           // 手机号
    private int passwordPolicy;     // 密码策略
    private String credential;      // 凭据
    private long lastLoginTime;     // 最后一次登录时间戳

    /**
     * Stores all seven values exactly as given, with no checks for null or range.
     */
    public User(int id, String name, String mail, String phone, int passwordPolicy, String credential, long lastLoginTime) {
        this.id = id;
        this.name = name;
        this.mail = mail;
        this.phone = phone;
        this.passwordPolicy = passwordPolicy;
        this.credential = credential;
        this.lastLoginTime = lastLoginTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPasswordPolicy() {
        return passwordPolicy;
    }

    public void setPasswordPolicy(int passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Returns whatever insertUser returns and does not store it in id, so the caller must call
     * setId if the object needs the new value.
     */
    public int dbInsertUser() {
        return DataManager.getAssetsDbHelper().insertUser(this);
    }

    public void dbUpdateUser() {
        DataManager.getAssetsDbHelper().updateUser(this);
    }
}
