// Stand-in for the old Umeng social API's QZoneShareContent (QZone share content).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
