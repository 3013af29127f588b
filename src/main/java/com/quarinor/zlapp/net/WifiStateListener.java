package com.quarinor.zlapp.net;

public interface WifiStateListener {
}
