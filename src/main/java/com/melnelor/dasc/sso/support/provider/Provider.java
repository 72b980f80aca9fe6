/*
 * Steps of an SSO login against one external identity source, all sharing one
 * InteractiveCredentials: getting the user credential from a callback, exchanging it for access
 * and refresh tokens, loading the user profile, refreshing the access token and logging out.
 */
package com.melnelor.dasc.sso.support.provider;

import com.melnelor.dasc.sso.support.model.InteractiveCredentials;
import com.melnelor.dasc.sso.support.model.Token;
import com.melnelor.dasc.sso.support.model.UserProfile;

import java.util.Map;

public interface Provider {

    /**
     * 获取provider类型名称
     */
    String getType();

    /**
     * 获得用户凭据
     */
    Token getCredential(Map<String, String> headers, Map<String, String> parameters, InteractiveCredentials credentials);

    /**
     * 获取AccessToken
     */
    Pair<Token, Token> retrieveToken(InteractiveCredentials credentials);

    /**
     * 获取用户基本信息
     */
    UserProfile retrieveUserProfile(InteractiveCredentials credentials);

    /**
     * 刷新AccessToken
     */
    Token refreshToken(InteractiveCredentials credentials);

    /**
     * 调用provider登出
     */
    void logout(InteractiveCredentials credentials);

}
