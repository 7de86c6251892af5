package idn.dewa.wltoto.togelasiabet.enumCol;

/**
 * Values stored as CURRENT_PAGE. EMPTY means no page is waiting to be loaded.
 */
public enum BottomNaviItem {
    EMPTY("");

    private final String value;

    BottomNaviItem(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
