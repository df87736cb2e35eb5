/*
 * Hooks that receive a BaseSpringSystem before and after its integration step.
 */
package com.ralrorix.livestream.client.component;

/**
 * SpringSystem运行时监听接口
 */

public interface SpringSystemListener {
    void onAfterIntegrate(BaseSpringSystem springSystem);
    void onBeforeIntegrate(BaseSpringSystem springSystem);
}
