/*
 * Collects visitor details with chained setters and sends them to the web page as JSON.
 * getInstance replaces visitorConfig on the one shared instance with a new VisitorConfig seeded
 * with arg and visitorId, so each chain must start there. apply serializes it with Gson, passes it
 * to JsBridge.sendRegisterInfo and clears it, so setters called after apply throw
 * NullPointerException until getInstance is called again.
 */
package com.example.weblibrary.Manager;

import com.example.weblibrary.Bean.VisitorConfig;
import com.google.gson.Gson;

import app.chat.bridge.JsBridge;

public class VisitorConfigManager {

    /**
     * Shared by every caller, so starting a second chain before apply discards the first chain's
     * values.
     */
    public VisitorConfig visitorConfig;

    private static class VisitorConfigManagerInner{
        public static final VisitorConfigManager instance = new VisitorConfigManager();
    }

    /**
     * 设置访客信息
     */
    public static VisitorConfigManager getInstance(String arg, String visitorId){
        VisitorConfigManagerInner.instance.visitorConfig = new VisitorConfig();
        VisitorConfigManagerInner.instance.visitorConfig.setArg(arg);
        VisitorConfigManagerInner.instance.visitorConfig.setVisitorId(visitorId);
        return VisitorConfigManagerInner.instance;
    }

    /**
     * The JSON keys come from VisitorConfig's fields as Gson reads them, not from the names of
     * these setters.
     */
    public void apply(){
        String visitorInfo = new Gson().toJson(this.visitorConfig);
        JsBridge.getInstance().sendRegisterInfo(visitorInfo);
        this.visitorConfig = null;
    }

    /**
     * 地址
     */
    public VisitorConfigManager setAddress(String address){
        visitorConfig.setAddress(address);
        return this;
    }
    /**
     * 单位
     */
    public VisitorConfigManager setCompany(String company){
        visitorConfig.setCompany(company);
        return this;
    }

    /**
     * setCustomId and setCustomName map to differently named VisitorConfig setters, setU_cust_id
     * and setName.
     */
    public VisitorConfigManager setCustomId(String customId){
        visitorConfig.setU_cust_id(customId);
        return this;
    }
    /**
     * 客户自定义信息
     */
    public VisitorConfigManager setCustomInfo(String customInfo){
        visitorConfig.setCustom_info(customInfo);
        return this;
    }
    /**
     * 名字(访客用户的姓名)
     */
    public VisitorConfigManager setCustomName(String customName){
        visitorConfig.setName(customName);
        return this;
    }
    /**
     * 客户邮箱
     */
    public VisitorConfigManager setEmail(String email){
        visitorConfig.setEmail(email);
        return this;
    }
    /**
     * 备注
     */
    public VisitorConfigManager setNotes(String notes){
        visitorConfig.setNotes(notes);
        return this;
    }
    /**
     * 电话
     */
    public VisitorConfigManager setPhone(String phone){
        visitorConfig.setPhone(phone);
        return this;
    }
    /**
     * QQ 号码
     */
    public VisitorConfigManager setQq(String qq){
        visitorConfig.setQq(qq);
        return this;
    }
    /**
     * 微信号码
     */
    public VisitorConfigManager setWechat(String wechat){
        visitorConfig.setWechat(wechat);
        return this;
    }
}
