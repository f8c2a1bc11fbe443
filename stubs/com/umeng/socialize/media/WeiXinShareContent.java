// Stand-in for the old Umeng social API's WeiXinShareContent (WeChat share content).
package com.umeng.socialize.media;

public class WeiXinShareContent extends BaseShareContent {
}
