// Stand-in for the old Umeng social API's QQShareContent (QQ share content).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
