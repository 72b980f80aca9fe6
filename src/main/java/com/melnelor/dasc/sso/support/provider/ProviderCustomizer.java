package com.melnelor.dasc.sso.support.provider;

import java.util.Map;

/**
 * 三方接入定制化接口
 */
public interface ProviderCustomizer {

    /**
     * 定制登录信息
     * 
     * @param params 原始参数
     * @return 能够被Provider使用的凭据对象
     */
    Object getCredential(Map<String, String> params);

    /**
     * 定制用户标识
     * 
     * @param userId 用户名
     * @return 能够被Provider使用的用户标识
     */
    Object getUserId(String userId);
}
