package com.selnorio.api;

/**
 * 标记接口。
 */
public interface ErrorHandler {
}
