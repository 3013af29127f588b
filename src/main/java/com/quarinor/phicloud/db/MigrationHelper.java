package com.quarinor.phicloud.db;

public class MigrationHelper {
}
