// Stand-in for the old Umeng social API's CircleShareContent (WeChat circle share content).
package com.umeng.socialize.media;

public class CircleShareContent extends BaseShareContent {
}
