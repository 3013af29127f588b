package com.quarinor.zlapp.enums;

public enum RouterNetMode {
    LOCAL,//本地模式
    REMOTE,//远程模式
    ALL//网络不受限
}
