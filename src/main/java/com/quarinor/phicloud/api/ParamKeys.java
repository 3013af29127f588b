/*
 * Holds the names of request parameters as shared static strings, so request-building code spells
 * each name the same way. The fields are public and not final, so any code may reassign one, and
 * later reads then see the new name.
 */
package com.quarinor.phicloud.api;

/**
 * The keys of request parameters.
 */

public class ParamKeys {
    public static String tokenParam = "token";
    public static String scopeKeyParam = "scopekey";
    public static String deadlineParam = "deadline";
    public static String fileSizeParam = "filesize";
    public static String fileTypeParam = "filetype";
    public static String filePathParam = "filepath";
    public static String fileHashParam = "filehash";
    /**
     * persistentId and isWhiteList keep mixed case while the rest are all lower case, and the
     * exact spelling is what gets sent.
     */
    public static String persistentIdParam = "persistentId";
    public static String overrideParam = "override";
    public static String pathParam = "path";
    public static String sizeParam = "size";
    public static String ctimeParam = "ctime";
    public static String mimeParam = "mime";
    public static String sortByParam = "sortby";
    public static String pageParam = "page";
    public static String keyParam = "key";
    public static String parentKeyParam = "parentkey";
    public static String mtimeParam = "mtime";
    public static String idParam = "id";
    /**
     * Keeps the underscore in per_page, the same spelling as the per_page argument of
     * ApiManager.getFolderPaged.
     */
    public static String perPageParam = "per_page";
    public static String numParam = "num";
    public static String keyNameParam = "keyname";
    public static String traversalParam = "traversal";
    public static String thumbnailFlagParam = "thumbnailflag";
    public static String srcDirKeyParam = "srcdirkey";
    public static String destDirKeyParam = "destdirkey";
    public static String isWhiteListParam = "isWhiteList";
    public static String dirKeyParam = "dirkey";
    public static String tokenTimeParam = "tokentime";
    public static String fileNameParam = "filename";
    public static String cameraTimeParam = "cameratime";
    public static String operTypeParam = "opertype";
    public static String fromFlagParam = "fromflag";
    public static String fsizeParam = "fsize";
    public static String bucketNameParam = "bucketname";
    public static String listStateParam = "liststate";
    /**
     * The field name and the sent name differ here: fileUploadTokenParam sends 'uploadtoken'.
     */
    public static String fileUploadTokenParam = "uploadtoken";
    public static String rootKeyParam = "rootkey";
    public static String isFinishParam = "isfinish";
}
