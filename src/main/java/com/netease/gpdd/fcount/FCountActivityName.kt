/*
 * Activities implement this to give a page name, and can override the two default methods to turn
 * off page-view logging or attach extra parameters.
 */
package com.netease.gpdd.fcount

/**
 * Activity 实现此接口以返回页面的活动名称
 */
interface FCountActivityName {
    val fCountActivityName: String?

    /**
     * 是否记录该页面的进入事件，默认记录
     */
    fun fCountPVEnabled(): Boolean {
        return true
    }

    /**
     * 页面事件的额外参数，默认没有
     */
    fun fCountPVExtras(): Map<String, Any>? {
        return null
    }
}
