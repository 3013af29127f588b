package com.quarinor.zlapp.events;

/**
 * QQ相册
 */

public class QqAlbumEvent {
}
