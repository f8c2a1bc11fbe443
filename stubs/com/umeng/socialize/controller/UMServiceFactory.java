// Stand-in for the old Umeng social API's UMServiceFactory.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
