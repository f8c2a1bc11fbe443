// Stand-in for the old Umeng social API's SinaShareContent (Sina share content).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
