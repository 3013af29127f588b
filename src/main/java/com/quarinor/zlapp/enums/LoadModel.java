/*
 * Names four load modes: local or remote initialization, router info loading and router list
 * loading.
 */
package com.quarinor.zlapp.enums;

public enum LoadModel {
    InitLocal,
    InitRemote,
    LoadRouterInfo,
    LoadRouterList//加载路由器列表
}
