/*
 * Plain holder with getters and setters. MainActivity fills name, url and iconUrl from the start
 * data, and the drawer shows the name and icon.
 */
package idn.dewa.wltoto.togelasiabet.storage.navigation;

/**
 * One row of navigation_tb: a member site page with its path and icon.
 */
public class Navigation {
    /**
     * MainActivity does not set this before inserting, so it stays 0 there.
     */
    private int id;
    private String name;
    private String url;
    private String iconUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
