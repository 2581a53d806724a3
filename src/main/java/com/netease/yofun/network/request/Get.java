package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

/**
 * A GET; subclass it with T fixed so Request finds the response class.
 */
public class Get<T extends Response> extends Request<T> {
    public Get(String url) {
        super(url, GET);
    }
}
