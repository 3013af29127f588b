/*
 * Jsoup helpers for post HTML. They wrap content in a full page shell, strip iframe sizes or given
 * nodes, and turn content into plain text where pictures become "[图片]" and face images become
 * "[表情]" or their face text. Each method parses its own input and then edits the re-serialized
 * HTML by plain string replacement, so a node is matched by the exact outerHtml Jsoup produces for
 * it.
 */
package com.quarinor.communitynative.utils;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.views.faceview.FaceView;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {

    public static String createHtml(String content) {
        // The stylesheet and script are linked by relative names, so they resolve against the base
        // URL the page is loaded with.
        String html = "<!DOCTYPE html>\n" +
                "<html lang=\"zh-CN\">\n" +
                "<head>\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\"\n" +
                "        content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0," +
                "minimum-scale=1.0,user-scalable=no\">" +
                "        <meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=\">" +
                "<link href=\"threadstyle.css\" rel=\"stylesheet\" type=\"text/css\" />" +
                "<script src=\"FXJSBridge.js\"></script>" +
                "</head><body>" +
                content +
                "</body></html>";
        return html;
    }

    public static String parseIframe(String html) {
        Document doc = Jsoup.parse(html);
        Elements iframes = doc.select("iframe");
        for (Element iframe : iframes) {
            // Without fixed width and height, an embedded frame's size is left to the stylesheet
            // and viewport.
            iframe.removeAttr("width");
            iframe.removeAttr("height");
        }
        return doc.html();
    }

    public static String removeTag(String html, Elements nodes) {
        Document doc = Jsoup.parse(html);
        // content is the whole re-serialized document, and each given node's outerHtml is cut out
        // of it by text replacement.
        String content = doc.html();
        if (nodes != null) {
            for (Element node : nodes) {
                content = content.replace(node.outerHtml(), "");
            }
        }


        // A plain text replace renames every "<a" opening and "</a>" closing to user tags; the DOM
        // is not edited.
        content = content.replace("<a", "<user");
        content = content.replace("</a>", "</user>");
        content = content.trim();

        return content;
    }

    public static ArrayList<String> getImgSources(Elements imgs) {
        ArrayList<String> links = new ArrayList<String>();
        for (Element img : imgs) {
            // One src value per image, in document order.
            links.add(img.attr("src"));
        }
        return links;
    }

    public static String parseHtml(String html) {
        Document doc = Jsoup.parse(html);
        String content = doc.html();
        Elements imgs = doc.select("img");
        // Face images are taken out of imgs first, so they get the face marker and the later pass
        // does not mark them as pictures.
        Elements faces = doc.select("img.face");
        for (Element element : faces) {
            imgs.remove(element);
            content = content.replace(element.outerHtml(), "[表情]");
        }
        for (Element element : imgs) {
            content = content.replace(element.outerHtml(), "[图片]");
        }
        return content;
    }


    public static boolean containsIframe(String content) {
        Document doc = Jsoup.parse(content);
        Elements iframes = doc.select("iframe");
        // True when at least one iframe element parses out of the content.
        if (iframes.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    public static String copyHtml(String html) {
        Document doc = Jsoup.parse(html);
        String content = doc.html();
        Elements imgs = doc.select("img");
        Elements faces = doc.select("img.face");

        for (Element element : faces) {
            imgs.remove(element);
            String src = element.attr("src");
            // Takes the file name between the last slash and the last dot and turns dashes into
            // underscores to form a mipmap name. For example, ".../face-01.png" becomes "face_01".
            // The search then finds the facesImage entry with that resource id and substitutes
            // facesText at the same index, or "[表情]" when none matches.
            String facePath = src.substring(src.lastIndexOf("/") + 1, src.lastIndexOf("."));
            facePath = facePath.replace("-", "_");
            int faceIndex = 0;
            while (faceIndex < FaceView.facesImage.length
                    && getResId(facePath) != FaceView.facesImage[faceIndex]) {
                faceIndex++;
            }
            content = content.replace(element.outerHtml(), faceIndex < FaceView.facesImage.length
                    ? FaceView.facesText[faceIndex] : "[表情]");
        }

        for (Element element : imgs) {
            content = content.replace(element.outerHtml(), "[图片]");
        }

        return content;

    }

    public static int getResId(String faceName) {
        // Looks the name up among the application package's mipmap resources; getIdentifier
        // returns 0 when no such resource exists.
        return CommunityConfig.ZLApplication.getResources().getIdentifier(faceName, "mipmap",
                CommunityConfig.ZLApplication.getPackageName());
    }

}
