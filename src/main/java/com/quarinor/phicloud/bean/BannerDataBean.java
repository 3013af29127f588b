/*
 * Mirrors the banner reply's nesting with two holder classes. A banner's picture is read through
 * getImage().getFile() and its link through getAction().getActionPath(). Either holder stays null
 * until it is set, so callers chaining these getters must check it first.
 */
package com.quarinor.phicloud.bean;

/**
 * One home banner: its picture (image.file) and the link it opens (action.actionPath).
 */
public class BannerDataBean {
    private Image image;
    private Action action;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Static nested, so a parser or caller can create it without a BannerDataBean instance.
     */
    public static class Image {
        private String file;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    public static class Action {
        private String actionPath;

        public String getActionPath() {
            return actionPath;
        }

        public void setActionPath(String actionPath) {
            this.actionPath = actionPath;
        }
    }
}
