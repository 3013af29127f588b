package com.quarinor.phicloud.ijkplayer;

public class QuarinorIjkPlayer extends android.widget.FrameLayout {
}
