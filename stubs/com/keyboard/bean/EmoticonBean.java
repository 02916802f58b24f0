// Stand-in for the app's emoticons keyboard (com.keyboard, a customised XhsEmoticonsKeyboard), not
// served by any registry: one emoticon of a set.
package com.keyboard.bean;

import java.io.Serializable;

/**
 * A face of the built-in set (content is the text it types, iconUri empty) or a gif of a
 * downloaded expression set (iconUri is the image address, expressionItemId the server's id of
 * the expression item).
 */
public class EmoticonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long eventType;
    private String iconUri;
    private String content;
    private long expressionItemId;
    private int common;
    private String meaning;
    private boolean gif;

    public EmoticonBean(long eventType, String iconUri, String content) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.content = content;
    }

    public long getEventType() {
        return eventType;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }

    public long getExpressionItemId() {
        return expressionItemId;
    }

    public void setExpressionItemId(long expressionItemId) {
        this.expressionItemId = expressionItemId;
    }

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
