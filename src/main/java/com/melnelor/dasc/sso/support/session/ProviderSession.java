package com.melnelor.dasc.sso.support.session;

/**
 * 用户会话对象
 */

public interface ProviderSession {

    /**
     * 设置会话对象
     * @param key 键
     * @param value 值
     */
    public void setAttribute(String key, Object value);

    /**
     * 获取会话对象
     * @param key 键
     * @return 值
     */
    public Object getAttribute(String key);

}
