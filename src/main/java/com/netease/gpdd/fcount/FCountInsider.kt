package com.netease.gpdd.fcount

/**
 * DB_ID is read once, when DBHelper first names its file, so later changes are ignored.
 */
object FCountInsider {
    /**
     * 非空时参与 FCount SDK 数据库文件的命名，不同的值读写不同的文件；
     * 数据库文件名在首次使用时确定
     */
    var DB_ID: String? = null
}
