/*
 * Callbacks for watching a Spring activate, update, come to rest, or change its end state.
 */
package com.ralrorix.livestream.client.component;

/**
 * 监听动画事件接口
 */

public interface SpringListener {
    void onSpringActivate(Spring spring);
    void onSpringAtRest(Spring spring);
    void onSpringEndStateChange(Spring spring);
    void onSpringUpdate(Spring spring);

}
