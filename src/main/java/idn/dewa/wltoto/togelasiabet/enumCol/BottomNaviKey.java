package idn.dewa.wltoto.togelasiabet.enumCol;

/**
 * The four bottom bar slots. Each name is also the preference key that holds the slot's page name.
 */
public enum BottomNaviKey {
    BOTTOM_ONE,
    BOTTOM_TWO,
    BOTTOM_THREE,
    BOTTOM_FOUR
}
