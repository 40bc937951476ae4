/*
 * Container for the WebOperator callback, which resolves a module name to a BaseModule.
 */
package com.weldenor.browser;

import com.weldenor.browser.module.BaseModule;

public class WebInterface {

    /**
     * 按名称提供网页使用的原生模块
     */
    public interface WebOperator {
        BaseModule onFindModule(String module);
    }
}
