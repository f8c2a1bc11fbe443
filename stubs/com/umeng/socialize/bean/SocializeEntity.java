// Stand-in for the old Umeng social API's SocializeEntity.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
