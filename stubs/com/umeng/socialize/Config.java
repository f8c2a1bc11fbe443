// Stand-in for Umeng social 6.x Config.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
