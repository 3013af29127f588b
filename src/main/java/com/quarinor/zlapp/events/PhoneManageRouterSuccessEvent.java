package com.quarinor.zlapp.events;

/**
 * 手机端管理路由器成功
 */

public class PhoneManageRouterSuccessEvent {
}
