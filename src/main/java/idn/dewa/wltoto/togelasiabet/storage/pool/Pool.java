/*
 * Plain holder. MainActivity copies name, slug and iconUrl into it from each pool in the start
 * data and then inserts it.
 */
package idn.dewa.wltoto.togelasiabet.storage.pool;

/**
 * One row of pool_tb: a pool whose notifications can be filtered.
 */
public class Pool {
    /**
     * MainActivity does not set this before insertPool, so it stays 0 there.
     */
    private int id;
    private String name;
    private String slug;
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

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
