package idn.dewa.wlb2c.dash86.enumCol;

// The four slots of the bottom navigation; each is a preference key holding a navigation name.
public enum BottomNaviKey {
    /**
     * Order matters: setBottomNaviMenu pairs slot i with the i-th navigation name.
     */
    BOTTOM_NAVI_1,
    BOTTOM_NAVI_2,
    BOTTOM_NAVI_3,
    BOTTOM_NAVI_4
}
