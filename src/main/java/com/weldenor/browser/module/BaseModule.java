package com.weldenor.browser.module;

/**
 * 网页可使用的原生模块
 */
public class BaseModule {
}
