/*
 * Holds one media entry's text fields with plain getters and setters; toString returns the name,
 * which is what ArrayAdapter-based rows display. Gson stores these objects in the settings by
 * field name, so renaming a field leaves values saved under the old name unread.
 */
package com.velrevia.mynepal1;

/**
 * One station, audio item, song or recording. Lists and the station picker show it by its name.
 */
public class MediaItem {
    private String name;
    private String url;
    private String type;
    private String description;
    private String category;
    private String tags;
    /**
     * Has a setter but no getter here; it still goes into stored JSON with the other fields.
     */
    private String recorded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setRecorded(String recorded) {
        this.recorded = recorded;
    }

    @Override
    public String toString() {
        // May be null when the item was built without a name.
        return name;
    }
}
