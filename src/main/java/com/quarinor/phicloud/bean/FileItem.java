package com.quarinor.phicloud.bean;

public class FileItem {
}
