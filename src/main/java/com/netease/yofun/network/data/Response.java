package com.netease.yofun.network.data;

/**
 * Base of every hub response; the body is read at top level into the subclass.
 */
public class Response {
}
