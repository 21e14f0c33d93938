/*
 * Plain data holder for one saved record: its identity (database id and uuid), display fields,
 * image size, progress lists, mode and last-modified time. RecordRepository stores and queries it,
 * matching on uuid and ordering by modifiedTime. Progress is kept either as color indexes or as
 * labels. getItemCount and isComplete measure whichever list is set against expectedCount.
 */
package com.evvelix.always.color.storage.model;

import java.util.ArrayList;

public class RecordEntity {
    /**
     * Null means no database id yet; saveRecord then copies the id of a stored row with the same
     * uuid.
     */
    private Long id;

    private String title;

    private String imgPath;

    private String uuid;

    /**
     * Starts at 0 when the no-argument constructor is used.
     */
    private int score = 0;

    /**
     * Target size of the progress list; isComplete treats 0 or less as never complete.
     */
    private int expectedCount;

    private int width;

    private int height;

    /**
     * The getter and setter pass this same list object, so changes made through either one show up
     * here.
     */
    private ArrayList<Integer> colorIndexes;

    private ArrayList<String> labels;

    private String source;

    private String tag;

    private String gameMode;

    private String name;

    /**
     * Boxed so it can be null; the repository lists sort on it in descending order.
     */
    private Long modifiedTime;

    public void setExpectedCount(int expectedCount) {
        this.expectedCount = expectedCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTag() {
        return this.tag;
    }

    public String getGameMode() {
        return this.gameMode;
    }

    public int getHeight() {
        return this.height;
    }

    public Long getId() {
        return this.id;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public int getScore() {
        return this.score;
    }

    public Long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<Integer> getColorIndexes() {
        return this.colorIndexes;
    }

    public int getItemCount() {
        // colorIndexes takes priority, so when both lists are set the labels are ignored. When
        // both are null the count is 0.
        if (this.colorIndexes != null) {
            return this.colorIndexes.size();
        } else if (this.labels != null) {
            return this.labels.size();
        } else {
            return 0;
        }
    }

    public ArrayList<String> getLabels() {
        return this.labels;
    }

    public String getSource() {
        return this.source;
    }

    public int getExpectedCount() {
        return this.expectedCount;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isComplete() {
        // For example, expectedCount 12 with 12 color indexes is complete and 11 is not. When
        // colorIndexes is non-null, labels is never checked, and expectedCount 0 returns false.
        if (this.colorIndexes != null && this.expectedCount > 0) {
            return this.colorIndexes.size() == this.expectedCount;
        } else if (this.labels != null && this.expectedCount > 0) {
            return this.labels.size() == this.expectedCount;
        } else {
            return false;
        }
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColorIndexes(ArrayList<Integer> colorIndexes) {
        this.colorIndexes = colorIndexes;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The parameter order differs from the field order (name comes before title, score after
     * source), so positional callers must follow this list.
     */
    public RecordEntity(Long id, String name, String title, int expectedCount, String uuid, Long modifiedTime, String imgPath,
            String gameMode, ArrayList<Integer> colorIndexes, ArrayList<String> labels, String tag, String source, int score,
            int width, int height) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.expectedCount = expectedCount;
        this.uuid = uuid;
        this.modifiedTime = modifiedTime;
        this.imgPath = imgPath;
        this.gameMode = gameMode;
        this.colorIndexes = colorIndexes;
        this.labels = labels;
        this.tag = tag;
        this.source = source;
        this.score = score;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves every reference field null and every int at 0.
     */
    public RecordEntity() {
    }
}
