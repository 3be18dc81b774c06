/*
 * Immutable value for one navigation row: its id, display name and full icon URL, as built by
 * NavigationDataSource.
 */
package idn.dewa.wlb2c.dash86.storage.navigation;

public class Navigation {

    private final int id;
    private final String name;
    private final String iconUrl;

    public Navigation(int id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
