/*
 * Plain serializable record for one list row, so a list of them can travel in fragment arguments.
 */
package net.valnelio.jnotifier.notification;

import java.io.Serializable;
import java.util.Date;

public class NotificationItem implements Serializable {
    public String title;
    public String description;
    public String url;
    public Date date;
    /**
     * Rows not yet visualized show a bold title; confirmed rows have it struck through.
     */
    public boolean visualized;
    public boolean confirmed;

    public NotificationItem(){}

    public NotificationItem(String title, String description, String url, Date date, boolean visualized, boolean confirmed) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.date = date;
        this.visualized = visualized;
        this.confirmed = confirmed;
    }
}
