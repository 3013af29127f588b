// Stand-in for the DLNA media player library (com.geniusgithub.mediaplayer), which is not served
// on Maven Central. The project reaches only this class, under its shrunk name, for one static
// map: the local URI of each uploaded video, keyed by file name and length, so that the video
// plays from the phone instead of the network share.
package com.geniusgithub.mediaplayer.dlna.control.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
    public static final Map<String, String> b = new ConcurrentHashMap<>();
}
