/*
 * Models an article reply whose payload sits under a data object. That object holds a return code,
 * a message and a list of ArticleInfo entries, which callers reach through getData().getInfo().
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.models.custom.ArticleInfo;

import java.util.List;

public class QuarinorArticleModel {

    public static class Response {
        private ResponseBean data;

        public ResponseBean getData() {
            return data;
        }
    }

    public static class ResponseBean {
        private int ret;
        private String msg;
        private List<ArticleInfo> info;

        public List<ArticleInfo> getInfo() {
            return info;
        }

        public int getRet() {
            return ret;
        }

    }

    public static class Request {
        private int requestMark = 0;//0:默认，请求文章列表，1；请求文章详情。
        private int page;
        private int id;

    }

}
