/*
 * Holds the visitor's details as strings that are set through setters and read only by
 * serialization, since no getters exist; unset fields stay null.
 */
package com.example.weblibrary.Bean;

/**
 * The visitor's details; Gson turns it into the JSON that sdkSocket.registerInfo receives.
 */
public class VisitorConfig {
    /**
     * Under Gson's default naming the field names are the JSON keys exactly as written,
     * underscores included for u_cust_id and custom_info, so renaming any field changes the keys
     * sent.
     */
    private String arg;
    private String visitorId;
    private String address;
    private String company;
    private String u_cust_id;
    private String custom_info;
    private String name;
    private String email;
    private String notes;
    private String phone;
    private String qq;
    private String wechat;

    /**
     * Every setter keeps its argument unchanged, null included.
     */
    public void setArg(String arg) {
        this.arg = arg;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setU_cust_id(String u_cust_id) {
        this.u_cust_id = u_cust_id;
    }

    public void setCustom_info(String custom_info) {
        this.custom_info = custom_info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
