// Stand-in for LiteHttp's HttpMethods: the methods the callers use.
package com.litesuits.http.request.param;

public enum HttpMethods { Get, Post }
