/*
 * Mutable description of one walkthrough step. The copy constructor duplicates all eight fields,
 * so the live and initial lists hold separate objects. Only menuId and scrollPosition can change,
 * and resetViewState uses them to mark a menu expansion or a scroll as already done.
 */
package com.mibenex.blurphoto.blurpics.Utils.Highlight;

public class HighlightStep {
    private boolean done;
    /**
     * 0 means there is no menu to expand.
     */
    private int menuId;
    private int targetId;
    /**
     * Id of the TextView inside a RecyclerView item; its text is compared with text to pick which
     * item to highlight.
     */
    private int textId;
    private int recyclerId;
    /**
     * -1 means there is no scroll position to restore.
     */
    private int scrollPosition;
    private String text;
    private String prompt;

    public HighlightStep(boolean done, int menuId, int targetId, int textId, int recyclerId, int scrollPosition, String text, String prompt) {
        this.done = done;
        this.menuId = menuId;
        this.targetId = targetId;
        this.textId = textId;
        this.recyclerId = recyclerId;
        this.scrollPosition = scrollPosition;
        this.text = text;
        this.prompt = prompt;
    }

    public HighlightStep(HighlightStep step) {
        done = step.isDone();
        menuId = step.menuId;
        targetId = step.getTargetId();
        textId = step.getTextId();
        recyclerId = step.getRecyclerId();
        scrollPosition = step.scrollPosition;
        text = step.getText();
        prompt = step.getPrompt();
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public boolean isDone() {
        return done;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTextId() {
        return textId;
    }

    public int getRecyclerId() {
        return recyclerId;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public String getText() {
        return text;
    }

    public String getPrompt() {
        return prompt;
    }
}
