/*
 * Pairs the two shapes of an upload exchange. Request is built once from a token, a file object
 * and a type string. It has no accessors, so its fields can be read only through reflection.
 * Response exposes msg and filename.
 */
package com.quarinor.communitynative.model;

public class AvatarUpload {
    public static class Request{

        private Object file;
        private String access_token;
        private String type;

        public Request(String token,Object file,String type){
            this.access_token = token;
            this.file = file;
            this.type = type;
        }
    }

    public static class Response{

        private String msg;
        private String filename;

        public String getFilename() {
            return filename;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Labels msg as error and filename as url, so msg "ok" and filename "a.png" print
         * Response{error='ok', url='a.png'}.
         */
        @Override
        public String toString() {
            return "Response{" +
                    "error='" + msg + '\'' +
                    ", url='" + filename + '\'' +
                    '}';
        }
    }
}
