package com.quarinor.zlapp.control.callback;

public interface ReconnectCallback {
}
