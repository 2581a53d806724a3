package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

/**
 * A POST of mContent as JSON; subclass it with T fixed so Request finds the response class.
 */
public class Post<T extends Response> extends Request<T> {
    public Post(String url) {
        super(url, POST);
    }
}
