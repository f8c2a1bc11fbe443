// Stand-in for the old Umeng social API's SocializeException.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
