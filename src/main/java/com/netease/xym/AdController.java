/*
 * Static hooks for ad-attribution events. Each logAdEvent method reads the channel name from
 * SdkMgr and converts it to SdkController.Channel. Only for unisdk does it fill a local map keyed
 * by network name ("appsflyer", "facebook"). A name that matches no enum constant throws
 * IllegalArgumentException, which is caught so the call just returns. trackEvent instead picks a
 * network and an event from two integer codes.
 */
package com.netease.xym;

import android.os.Bundle;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

public class AdController {

    /**
     * Created on the first getInst call; no locking guards the null check, so creation relies on
     * calls from a single thread.
     */
    private static AdController inst = null;
    /**
     * Values for trackEvent's typeID; for example, trackEvent(1, 2) takes the AppsFlyer branch
     * with the registration event.
     */
    private static final int CHANNEL_FACEBOOK = 1;
    private static final int CHANNEL_APPSFLYER = 2;
    /**
     * Event code that the per-network helpers compare against; each helper ignores any other
     * value.
     */
    private static final int EVENT_REGISTRATION = 1;

     private AdController() {
    }

    public static AdController getInst() {
        if (inst == null) inst = new AdController();
        return inst;
    }

    /**
     * Goes through getInst, so the first call also creates the singleton.
     */
    public static void init() {
        getInst()._init();
    }

    public static void setupAdEventCustomId(){
        HashMap<String, String> userData;
        String userId;
        try {
            // Enum.valueOf needs an exact, case-sensitive constant name: "unisdk" matches, while
            // "UniSDK" throws and is caught below. A null name throws NullPointerException, which
            // this catch does not cover.
            SdkController.Channel channel = SdkController.Channel.valueOf(SdkMgr.getInst().getChannel());
            switch (channel){
                case unisdk:
                    userData   = new HashMap<>();
                    // The device UDID becomes the value stored under the "appsflyer" key.
                    userId = SdkMgr.getInst().getUdid();
                    userData.put("appsflyer",userId);

                    break;
                default:
                    break;
            }
        }catch (IllegalArgumentException e){
            // Unknown channel names end the call with no effect.
            return;
        }
    }

    public static void logAdEventInstall(){
        Map<String,String> data;
        // Both network keys get this empty string as their value.
        String eventValue = "";
        try {
            SdkController.Channel channel = SdkController.Channel.valueOf(SdkMgr.getInst().getChannel());
            switch (channel){
                case unisdk:
                    data = new HashMap<>();

                    data.put("appsflyer",eventValue);

                    data.put("facebook",eventValue);

                    break;
                default:
                    break;
            }
        }catch (IllegalArgumentException e){
            return;
        }
    }

    public static void logAdEventOpen(){
        Map<String,String> data;
        String eventValue = "";
        try {
            SdkController.Channel channel = SdkController.Channel.valueOf(SdkMgr.getInst().getChannel());
            switch (channel){
                case unisdk:
                    data = new HashMap<>();

                    data.put("appsflyer",eventValue);

                    data.put("facebook",eventValue);

                    break;
                default:
                    break;
            }
        }catch (IllegalArgumentException e){
            return;
        }
    }

    public static void logAdEventReg() {
        String eventValue = "";
        Map<String,String> data;
        try {
            SdkController.Channel channel = SdkController.Channel.valueOf(SdkMgr.getInst().getChannel());
            switch (channel){
                case unisdk:
                    data = new HashMap<>();
                    data.put("appsflyer",eventValue);
                    data.put("facebook",eventValue);
                    break;
                default:
                    break;
            }
        }catch (IllegalArgumentException e){
            return ;
        }
    }

    public static void logAdEventPurchase(float amount){
        Map<String,String> data;
        try {
            SdkController.Channel channel = SdkController.Channel.valueOf(SdkMgr.getInst().getChannel());
            switch (channel){
                case unisdk:
                    data = new HashMap<>();
                    // Float formatting follows String.valueOf: 12.5f gives "12.5" and 30f gives
                    // "30.0".
                    String purchaseAmount = String.valueOf(amount);
                    Bundle parameters = new Bundle();
                    // The currency is fixed to HKD whatever amount is passed.
                    parameters.putString("fb_currency", "HKD");
                    data.put("appsflyer",purchaseAmount);
                    data.put("facebook",purchaseAmount);

                    break;
                default:
                    break;
            }
        }catch(IllegalArgumentException e){
            return ;
        }
    }
    /**
     * Unrecognized typeID or event codes fall through to the default branches and do nothing.
     */
    public static void trackEvent(int event,int typeID) {
        switch (typeID) {
            case CHANNEL_FACEBOOK:
                trackEventFacebook(event);
                break;
            case CHANNEL_APPSFLYER:
                trackEventAppsFlyer(event);

                break;
            default:
                break;
        }
    }

    private static void trackEventFacebook(int event){
        switch (event){
            case EVENT_REGISTRATION:
                Map<String,String> data = new HashMap<>();
                data.put("facebook","");
                break;
            default:
                break;
        }
    }

    private static void trackEventAppsFlyer(int event){
        switch (event) {
            case EVENT_REGISTRATION:
                Map<String,String> data = new HashMap<>();
                data.put("appsflyer","");
                break;
            default:
                break;

        }
    }

    /**
     * Compares the raw channel string rather than going through the enum, so there is no exception
     * path. The null check on SdkMgr must come first, because the channel lookup calls into it.
     */
    public static void trackChartboostEvent(String cpEventName){
        if(SdkMgr.getInst() == null)
            return ;
        if(!"unisdk".equals(SdkMgr.getInst().getChannel()))
            return;
        HashMap<String,String> data = new HashMap<>();
        data.put("chartboost","");
    }

    /**
     * Reached once per init call through the singleton; the body is empty.
     */
    private void _init() {

    }
}
