package com.tortetro.mobilesdk.update;

/**
 * 服务器列表数据中的一行，由 AsyncHttpResponseHandlerParser 按表头解析生成
 */
public interface BaseModel {
}
