/*
 * Collects appearance settings for the chat screen: colors as boxed Integers, drawable resource
 * ids as ints, a photo URL and two boolean switches. The constructor fills the title bar,
 * background, loading, title, title-right, sending and status bar colors from the DEF_ constants
 * and turns the title line on. Every other color stays null and every drawable id stays 0 until
 * its setter runs. The class only stores values; whatever reads the getters decides how null or 0
 * is treated.
 */
package com.torretro.wskcss.bean;

import android.graphics.Color;

/**
 * 页面UI配置
 *
 */

public class WskCsUIConfig {

    /**
     * Color.parseColor turns a #RRGGBB string into an opaque ARGB int, so #EBEBEB becomes
     * 0xFFEBEBEB. These values are computed once, when the class is first loaded.
     */
    public static final int DEF_BG_COLOR = Color.parseColor("#EBEBEB");
    public static final int DEF_LOADING_COLOR = Color.parseColor("#393939");
    public static final int DEF_TITLEBAR_COLOR = Color.parseColor("#F8F8F8");
    /**
     * This aliases the title bar default, so the status bar and title bar start with the same
     * color.
     */
    public static final int DEF_STATUSBAR_COLOR = DEF_TITLEBAR_COLOR;
    public static final int DEF_TITLE_COLOR = Color.parseColor("#393939");
    public static final int DEF_SENDING_COLOR = Color.parseColor("#BCBCBC");

    /**
     * Drawable ids are primitives and read 0 until set.
     */
    private int backgroundDraweableId;
    private int backIconDrweableId;
    private int serviceChatBgDraweableId;
    private int customerChatBgDraweableId;
    private int promptBgDrawableId;
    /**
     * These colors are boxed so that null can mean not configured. promptTextColor,
     * customerTextColor, serviceTextColor and dateTimeTextColor get no default in initDef.
     */
    private Integer promptTextColor;
    private String customerPhotoUrl;
    private int customerPhotoDraweableId;
    private Integer backgroundColor;
    private Integer loadingColor;
    private Integer customerTextColor;
    private Integer serviceTextColor;
    private Integer titleRightColor;
    private Integer titlebarBgColor;
    private Integer statusbarColor;
    private Integer dateTimeTextColor;
    private Integer titleColor;
    private Integer sendingColor;
    private boolean showTitleLine;
    /**
     * statusBarTextDark defaults to true through its field initializer, while showTitleLine
     * becomes true in initDef. Both stay true unless changed through their setters.
     */
    private boolean statusBarTextDark = true;

    public WskCsUIConfig() {
        initDef();
    }

    private void initDef() {

        titlebarBgColor = DEF_TITLEBAR_COLOR;
        backgroundColor = DEF_BG_COLOR;
        loadingColor = DEF_LOADING_COLOR;
        // The title-right color shares the title text default, so both start as #393939.
        titleRightColor = DEF_TITLE_COLOR;
        titlebarBgColor = DEF_TITLEBAR_COLOR;
        titleColor = DEF_TITLE_COLOR;
        sendingColor = DEF_SENDING_COLOR;
        statusbarColor = DEF_STATUSBAR_COLOR;

        showTitleLine = true;
    }

    public int getBackIconDrweableId() {
        return backIconDrweableId;
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundDraweableId() {
        return backgroundDraweableId;
    }

    public int getCustomerChatBgDraweableId() {
        return customerChatBgDraweableId;
    }

    public int getCustomerPhotoDraweableId() {
        return customerPhotoDraweableId;
    }

    public String getCustomerPhotoUrl() {
        return customerPhotoUrl;
    }

    public Integer getCustomerTextColor() {
        return customerTextColor;
    }

    public Integer getDateTimeTextColor() {
        return dateTimeTextColor;
    }

    public Integer getLoadingColor() {
        return loadingColor;
    }

    public int getPromptBgDrawableId() {
        return promptBgDrawableId;
    }

    public Integer getPromptTextColor() {
        return promptTextColor;
    }

    public Integer getSendingColor() {
        return sendingColor;
    }

    public int getServiceChatBgDraweableId() {
        return serviceChatBgDraweableId;
    }

    public Integer getServiceTextColor() {
        return serviceTextColor;
    }

    public Integer getStatusbarColor() {
        return statusbarColor;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    public Integer getTitleRightColor() {
        return titleRightColor;
    }

    public Integer getTitlebarBgColor() {
        return titlebarBgColor;
    }

    public boolean isShowTitleLine() {
        return showTitleLine;
    }

    public boolean isStatusBarTextDark() {
        return statusBarTextDark;
    }

    public void setBackIconDrweableId(int backIconDrweableId) {
        this.backIconDrweableId = backIconDrweableId;
    }

    /**
     * The color setters accept null, which replaces the constructor default with null rather than
     * restoring it.
     */
    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundDraweableId(int backgroundDraweableId) {
        this.backgroundDraweableId = backgroundDraweableId;
    }

    public void setCustomerChatBgDraweableId(int customerChatBgDraweableId) {
        this.customerChatBgDraweableId = customerChatBgDraweableId;
    }

    public void setCustomerPhotoDraweableId(int customerPhotoDraweableId) {
        this.customerPhotoDraweableId = customerPhotoDraweableId;
    }

    public void setCustomerPhotoUrl(String customerPhotoUrl) {
        this.customerPhotoUrl = customerPhotoUrl;
    }

    public void setCustomerTextColor(Integer customerTextColor) {
        this.customerTextColor = customerTextColor;
    }

    public void setDateTimeTextColor(Integer dateTimeTextColor) {
        this.dateTimeTextColor = dateTimeTextColor;
    }

    public void setLoadingColor(Integer loadingColor) {
        this.loadingColor = loadingColor;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public void setPromptBgDrawableId(Integer drawableId) {
        this.promptBgDrawableId = drawableId;
    }

    /**
     * The int argument is boxed into the Integer field, so this setter cannot reset the color to
     * null.
     */
    public void setPromptTextColor(int color) {
        this.promptTextColor = color;
    }

    public void setSendingColor(Integer sendingColor) {
        this.sendingColor = sendingColor;
    }

    public void setServiceChatBgDraweableId(int serviceChatBgDraweableId) {
        this.serviceChatBgDraweableId = serviceChatBgDraweableId;
    }

    public void setServiceTextColor(Integer serviceTextColor) {
        this.serviceTextColor = serviceTextColor;
    }

    public void setShowTitleLine(boolean showTitleLine) {
        this.showTitleLine = showTitleLine;
    }

    public void setStatusBarTextDark(boolean statusBarTextDark) {
        this.statusBarTextDark = statusBarTextDark;
    }

    public void setStatusbarColor(Integer statusbarColor) {
        this.statusbarColor = statusbarColor;
    }

    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleRightColor(Integer titleRightColor) {
        this.titleRightColor = titleRightColor;
    }

    public void setTitlebarBgColor(Integer titlebarBgColor) {
        this.titlebarBgColor = titlebarBgColor;
    }
}
