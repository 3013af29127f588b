/*
 * Decides whether a file extension belongs to a fixed set the app supports: office documents, PDF,
 * text, images, audio, archives, CAD drawings, and web or source files.
 */
package com.quarinor.phicloud.util;

public class FileTypeUtils {
    /**
     * Expects the extension without its dot. Matching is exact and case-sensitive, so "PDF" or
     * ".pdf" return false, and a null argument throws NullPointerException.
     */
    public static boolean isSupportedFileType(String fileTypeName) {
        if (fileTypeName.equals("doc") || fileTypeName.equals("docx") || fileTypeName.equals("wps") ||
                fileTypeName.equals("odt") || fileTypeName.equals("rtf"))
            return true;

        if (fileTypeName.equals("xls") || fileTypeName.equals("xlsx") || fileTypeName.equals("et") ||
                fileTypeName.equals("ods") || fileTypeName.equals("csv"))
            return true;

        if (fileTypeName.equals("ppt") || fileTypeName.equals("pptx") || fileTypeName.equals("dps") ||
                fileTypeName.equals("odp"))
            return true;

        if (fileTypeName.equals("pdf"))
            return true;

        if (fileTypeName.equals("txt"))
            return true;

        if (fileTypeName.equals("jpg") || fileTypeName.equals("jpeg") || fileTypeName.equals("gif") ||
                fileTypeName.equals("png") || fileTypeName.equals("bmp") || fileTypeName.equals("tif"))
            return true;

        if (fileTypeName.equals("mp3") || fileTypeName.equals("m4a") || fileTypeName.equals("mid") ||
                fileTypeName.equals("wma"))
            return true;

        if (fileTypeName.equals("zip") || fileTypeName.equals("rar") || fileTypeName.equals("tar") ||
                fileTypeName.equals("7z"))
            return true;

        if (fileTypeName.equals("dwg") || fileTypeName.equals("dxf") || fileTypeName.equals("dwf"))
            return true;

        if (fileTypeName.equals("html") || fileTypeName.equals("htm") || fileTypeName.equals("xml") ||
                fileTypeName.equals("js") || fileTypeName.equals("css") || fileTypeName.equals("java") ||
                fileTypeName.equals("php") || fileTypeName.equals("sql"))
            return true;

        // Any extension outside the listed groups, video formats among them, ends here as
        // unsupported.
        return false;
    }
}
