package com.quarinor.phicloud.util;

public class ScreenUtils {
}
