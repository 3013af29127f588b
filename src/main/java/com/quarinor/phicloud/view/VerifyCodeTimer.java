package com.quarinor.phicloud.view;

public class VerifyCodeTimer extends android.os.CountDownTimer {
}
