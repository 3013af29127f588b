/*
 * Builds lookup tables from short text codes, each starting with "/:", to drawable resource ids in
 * R.mipmap. getEmojiMap uses the g-named resources and getEmojiMapAlt the e-named ones. Both use
 * the same keys in the same order. Each call constructs a new insertion-ordered map, and the class
 * keeps no state, so the methods can be called in any order.
 */
package com.torretro.wskcss.emoji;

import com.torretro.wskcss.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static factory methods and no fields.
 */
public class EmojiMap {

    /**
     * Rebuilds every entry on each call, so a caller that looks codes up repeatedly should keep
     * the returned map. Each caller gets its own instance and can change it without affecting
     * other callers.
     */
    public static Map<String, Integer> getEmojiMap() {
        // LinkedHashMap keeps insertion order, so iterating the result yields entries exactly as
        // listed below, "/::)" first and "/:&>" last.
        LinkedHashMap<String, Integer> emojiMap = new LinkedHashMap<String, Integer>();

        // Keys match exactly and case-sensitively, so "/::D" and "/::d" are separate entries.
        // Re-putting an existing key would replace its value but keep its original position, so
        // each code should appear once. Values are int resource ids boxed to Integer.
        emojiMap.put("/::)", R.mipmap.g000);
        emojiMap.put("/::~", R.mipmap.g001);
        emojiMap.put("/::B", R.mipmap.g002);
        emojiMap.put("/::|", R.mipmap.g003);
        emojiMap.put("/:8-)", R.mipmap.g004);
        emojiMap.put("/::<", R.mipmap.g005);
        emojiMap.put("/::$", R.mipmap.g006);
        emojiMap.put("/::X", R.mipmap.g006);
        emojiMap.put("/::Z", R.mipmap.g008);
        emojiMap.put("/::'(", R.mipmap.g009);
        emojiMap.put("/::-|", R.mipmap.g010);
        emojiMap.put("/::@", R.mipmap.g011);
        emojiMap.put("/::P", R.mipmap.g012);
        emojiMap.put("/::D", R.mipmap.g013);
        emojiMap.put("/::O", R.mipmap.g014);
        emojiMap.put("/::(", R.mipmap.g015);
        emojiMap.put("/::+", R.mipmap.g016);
        emojiMap.put("/:--b", R.mipmap.g017);
        emojiMap.put("/::Q", R.mipmap.g018);
        emojiMap.put("/::T", R.mipmap.g019);
        emojiMap.put("/:,@P", R.mipmap.g020);
        emojiMap.put("/:,@-D", R.mipmap.g021);
        emojiMap.put("/::d", R.mipmap.g022);
        emojiMap.put("/:,@o", R.mipmap.g023);
        emojiMap.put("/::g", R.mipmap.g024);
        emojiMap.put("/:|-)", R.mipmap.g025);
        emojiMap.put("/::!", R.mipmap.g026);
        emojiMap.put("/::L", R.mipmap.g027);
        emojiMap.put("/::>", R.mipmap.g028);
        emojiMap.put("/::,@", R.mipmap.g029);
        emojiMap.put("/:,@f", R.mipmap.g030);
        emojiMap.put("/::-S", R.mipmap.g031);
        emojiMap.put("/:?", R.mipmap.g032);
        emojiMap.put("/:,@x", R.mipmap.g033);
        emojiMap.put("/:,@@", R.mipmap.g034);
        emojiMap.put("/::8", R.mipmap.g035);
        emojiMap.put("/:,@!", R.mipmap.g036);
        emojiMap.put("/:!!!", R.mipmap.g037);
        emojiMap.put("/:xx", R.mipmap.g038);
        // Codes from here on mostly spell a lowercase word after "/:", while the earlier ones are
        // punctuation sequences. Both kinds are looked up the same way.
        emojiMap.put("/:bye", R.mipmap.g039);
        emojiMap.put("/:wipe", R.mipmap.g040);
        emojiMap.put("/:dig", R.mipmap.g041);
        emojiMap.put("/:handclap", R.mipmap.g042);
        emojiMap.put("/:&-(", R.mipmap.g043);
        emojiMap.put("/:B-)", R.mipmap.g044);
        emojiMap.put("/:<@", R.mipmap.g045);
        emojiMap.put("/:@>", R.mipmap.g046);
        emojiMap.put("/::-O", R.mipmap.g047);
        emojiMap.put("/:>-|", R.mipmap.g048);
        emojiMap.put("/:P-(", R.mipmap.g049);
        emojiMap.put("/::'|", R.mipmap.g050);
        emojiMap.put("/:X-)", R.mipmap.g051);
        emojiMap.put("/::*", R.mipmap.g052);
        emojiMap.put("/:@x", R.mipmap.g053);
        emojiMap.put("/:8*", R.mipmap.g054);
        emojiMap.put("/:pd", R.mipmap.g055);
        emojiMap.put("/:<W>", R.mipmap.g056);
        emojiMap.put("/:beer", R.mipmap.g057);
        emojiMap.put("/:basketb", R.mipmap.g058);
        emojiMap.put("/:oo", R.mipmap.g059);
        emojiMap.put("/:coffee", R.mipmap.g060);
        emojiMap.put("/:eat", R.mipmap.g061);
        emojiMap.put("/:pig", R.mipmap.g062);
        emojiMap.put("/:rose", R.mipmap.g063);
        emojiMap.put("/:fade", R.mipmap.g064);
        emojiMap.put("/:showlove", R.mipmap.g065);
        emojiMap.put("/:heart", R.mipmap.g066);
        emojiMap.put("/:break", R.mipmap.g067);
        emojiMap.put("/:cake", R.mipmap.g068);
        emojiMap.put("/:li", R.mipmap.g069);
        emojiMap.put("/:bome", R.mipmap.g070);
        emojiMap.put("/:kn", R.mipmap.g071);
        emojiMap.put("/:footb", R.mipmap.g072);
        emojiMap.put("/:ladybug", R.mipmap.g073);
        emojiMap.put("/:shit", R.mipmap.g074);
        emojiMap.put("/:moon", R.mipmap.g075);
        emojiMap.put("/:sun", R.mipmap.g076);
        emojiMap.put("/:gift", R.mipmap.g077);
        emojiMap.put("/:hug", R.mipmap.g078);
        emojiMap.put("/:strong", R.mipmap.g079);
        emojiMap.put("/:weak", R.mipmap.g080);
        emojiMap.put("/:share", R.mipmap.g081);
        emojiMap.put("/:v", R.mipmap.g082);
        emojiMap.put("/:@)", R.mipmap.g083);
        emojiMap.put("/:jj", R.mipmap.g084);
        emojiMap.put("/:@@", R.mipmap.g085);
        emojiMap.put("/:bad", R.mipmap.g086);
        emojiMap.put("/:lvu", R.mipmap.g087);
        emojiMap.put("/:no", R.mipmap.g088);
        emojiMap.put("/:ok", R.mipmap.g089);
        emojiMap.put("/:love", R.mipmap.g090);
        emojiMap.put("/:<L>", R.mipmap.g091);
        emojiMap.put("/:jump", R.mipmap.g092);
        emojiMap.put("/:shake", R.mipmap.g093);
        emojiMap.put("/:<O>", R.mipmap.g094);
        emojiMap.put("/:circle", R.mipmap.g095);
        emojiMap.put("/:kotow", R.mipmap.g096);
        emojiMap.put("/:turn", R.mipmap.g097);
        emojiMap.put("/:skip", R.mipmap.g098);
        emojiMap.put("/:oY", R.mipmap.g099);
        emojiMap.put("/:#-0", R.mipmap.g100);
        emojiMap.put("/:hiphot", R.mipmap.g101);
        emojiMap.put("/:kiss", R.mipmap.g102);
        emojiMap.put("/:<&", R.mipmap.g103);
        emojiMap.put("/:&>", R.mipmap.g104);

        return emojiMap;
    }
    
    /**
     * The declared type is HashMap, but the object is a LinkedHashMap, which extends HashMap, so
     * iteration still follows the order listed here. A code missing from this table gives null
     * from get, so its keys are kept identical to getEmojiMap's to let callers switch between the
     * two sets by the same code.
     */
    public static HashMap<String, Integer> getEmojiMapAlt() {
    	LinkedHashMap<String, Integer> emojiMapAlt = new LinkedHashMap<String, Integer>();

    	// Entries follow the same sequence as getEmojiMap, so position n in either map refers to
    	// the same code.
    	emojiMapAlt.put("/::)", R.mipmap.e0);
    	emojiMapAlt.put("/::~", R.mipmap.e1);
    	emojiMapAlt.put("/::B", R.mipmap.e2);
    	emojiMapAlt.put("/::|", R.mipmap.e3);
    	emojiMapAlt.put("/:8-)", R.mipmap.e4);
    	emojiMapAlt.put("/::<", R.mipmap.e5);
    	emojiMapAlt.put("/::$", R.mipmap.e6);
    	emojiMapAlt.put("/::X", R.mipmap.e6);
    	emojiMapAlt.put("/::Z", R.mipmap.e8);
    	emojiMapAlt.put("/::'(", R.mipmap.e9);
    	emojiMapAlt.put("/::-|", R.mipmap.e10);
    	emojiMapAlt.put("/::@", R.mipmap.e11);
    	emojiMapAlt.put("/::P", R.mipmap.e12);
    	emojiMapAlt.put("/::D", R.mipmap.e13);
    	emojiMapAlt.put("/::O", R.mipmap.e14);
    	emojiMapAlt.put("/::(", R.mipmap.e15);
    	emojiMapAlt.put("/::+", R.mipmap.e16);
    	emojiMapAlt.put("/:--b", R.mipmap.e17);
    	emojiMapAlt.put("/::Q", R.mipmap.e18);
    	emojiMapAlt.put("/::T", R.mipmap.e19);
    	emojiMapAlt.put("/:,@P", R.mipmap.e20);
    	emojiMapAlt.put("/:,@-D", R.mipmap.e21);
    	emojiMapAlt.put("/::d", R.mipmap.e22);
    	emojiMapAlt.put("/:,@o", R.mipmap.e23);
    	emojiMapAlt.put("/::g", R.mipmap.e24);
    	emojiMapAlt.put("/:|-)", R.mipmap.e25);
    	emojiMapAlt.put("/::!", R.mipmap.e26);
    	emojiMapAlt.put("/::L", R.mipmap.e27);
    	emojiMapAlt.put("/::>", R.mipmap.e28);
    	emojiMapAlt.put("/::,@", R.mipmap.e29);
    	emojiMapAlt.put("/:,@f", R.mipmap.e30);
    	emojiMapAlt.put("/::-S", R.mipmap.e31);
    	emojiMapAlt.put("/:?", R.mipmap.e32);
    	emojiMapAlt.put("/:,@x", R.mipmap.e33);
    	emojiMapAlt.put("/:,@@", R.mipmap.e34);
    	emojiMapAlt.put("/::8", R.mipmap.e35);
    	emojiMapAlt.put("/:,@!", R.mipmap.e36);
    	emojiMapAlt.put("/:!!!", R.mipmap.e37);
    	emojiMapAlt.put("/:xx", R.mipmap.e38);
    	emojiMapAlt.put("/:bye", R.mipmap.e39);
    	emojiMapAlt.put("/:wipe", R.mipmap.e40);
    	emojiMapAlt.put("/:dig", R.mipmap.e41);
    	emojiMapAlt.put("/:handclap", R.mipmap.e42);
    	emojiMapAlt.put("/:&-(", R.mipmap.e43);
    	emojiMapAlt.put("/:B-)", R.mipmap.e44);
    	emojiMapAlt.put("/:<@", R.mipmap.e45);
    	emojiMapAlt.put("/:@>", R.mipmap.e46);
    	emojiMapAlt.put("/::-O", R.mipmap.e47);
    	emojiMapAlt.put("/:>-|", R.mipmap.e48);
    	emojiMapAlt.put("/:P-(", R.mipmap.e49);
    	emojiMapAlt.put("/::'|", R.mipmap.e50);
    	emojiMapAlt.put("/:X-)", R.mipmap.e51);
    	emojiMapAlt.put("/::*", R.mipmap.e52);
    	emojiMapAlt.put("/:@x", R.mipmap.e53);
    	emojiMapAlt.put("/:8*", R.mipmap.e54);
    	emojiMapAlt.put("/:pd", R.mipmap.e55);
    	emojiMapAlt.put("/:<W>", R.mipmap.e56);
    	emojiMapAlt.put("/:beer", R.mipmap.e57);
    	emojiMapAlt.put("/:basketb", R.mipmap.e58);
    	emojiMapAlt.put("/:oo", R.mipmap.e59);
    	emojiMapAlt.put("/:coffee", R.mipmap.e60);
    	emojiMapAlt.put("/:eat", R.mipmap.e61);
    	emojiMapAlt.put("/:pig", R.mipmap.e62);
    	emojiMapAlt.put("/:rose", R.mipmap.e63);
    	emojiMapAlt.put("/:fade", R.mipmap.e64);
    	emojiMapAlt.put("/:showlove", R.mipmap.e65);
    	emojiMapAlt.put("/:heart", R.mipmap.e66);
    	emojiMapAlt.put("/:break", R.mipmap.e67);
    	emojiMapAlt.put("/:cake", R.mipmap.e68);
    	emojiMapAlt.put("/:li", R.mipmap.e69);
    	emojiMapAlt.put("/:bome", R.mipmap.e70);
    	emojiMapAlt.put("/:kn", R.mipmap.e71);
    	emojiMapAlt.put("/:footb", R.mipmap.e72);
    	emojiMapAlt.put("/:ladybug", R.mipmap.e73);
    	emojiMapAlt.put("/:shit", R.mipmap.e74);
    	emojiMapAlt.put("/:moon", R.mipmap.e75);
    	emojiMapAlt.put("/:sun", R.mipmap.e76);
    	emojiMapAlt.put("/:gift", R.mipmap.e77);
    	emojiMapAlt.put("/:hug", R.mipmap.e78);
    	emojiMapAlt.put("/:strong", R.mipmap.e79);
    	emojiMapAlt.put("/:weak", R.mipmap.e80);
    	emojiMapAlt.put("/:share", R.mipmap.e81);
    	emojiMapAlt.put("/:v", R.mipmap.e82);
    	emojiMapAlt.put("/:@)", R.mipmap.e83);
    	emojiMapAlt.put("/:jj", R.mipmap.e84);
    	emojiMapAlt.put("/:@@", R.mipmap.e85);
    	emojiMapAlt.put("/:bad", R.mipmap.e86);
    	emojiMapAlt.put("/:lvu", R.mipmap.e87);
    	emojiMapAlt.put("/:no", R.mipmap.e88);
    	emojiMapAlt.put("/:ok", R.mipmap.e89);
    	emojiMapAlt.put("/:love", R.mipmap.e90);
    	emojiMapAlt.put("/:<L>", R.mipmap.e91);
    	emojiMapAlt.put("/:jump", R.mipmap.e92);
    	emojiMapAlt.put("/:shake", R.mipmap.e93);
    	emojiMapAlt.put("/:<O>", R.mipmap.e94);
    	emojiMapAlt.put("/:circle", R.mipmap.e95);
    	emojiMapAlt.put("/:kotow", R.mipmap.e96);
    	emojiMapAlt.put("/:turn", R.mipmap.e97);
    	emojiMapAlt.put("/:skip", R.mipmap.e98);
    	emojiMapAlt.put("/:oY", R.mipmap.e99);
    	emojiMapAlt.put("/:#-0", R.mipmap.e100);
    	emojiMapAlt.put("/:hiphot", R.mipmap.e101);
    	emojiMapAlt.put("/:kiss", R.mipmap.e102);
    	emojiMapAlt.put("/:<&", R.mipmap.e103);
    	emojiMapAlt.put("/:&>", R.mipmap.e104);
    
    	// Returned as HashMap, but the insertion order is kept for callers that iterate.
    	return emojiMapAlt;
    	}
}
