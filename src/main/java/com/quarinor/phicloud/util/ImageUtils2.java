package com.quarinor.phicloud.util;

public class ImageUtils2 {
}
