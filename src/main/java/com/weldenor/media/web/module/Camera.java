/*
 * BaseModule subtype that adds no fields or methods of its own.
 */
package com.weldenor.media.web.module;

import com.weldenor.browser.module.BaseModule;

public class Camera extends BaseModule {
}
