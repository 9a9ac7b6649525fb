/*
 * Immutable holder for one wallpaper record. Every value, including price and size, is kept as
 * text.
 */
package zennotec.launcher.orbitui.ui.customs;

/** One wallpaper of the server's list: path, category, thumbnail, price and size in MB. */
public class WallListSingle {

    private final String wall_path;
    private final String wall_category;
    private final String wall_thum;
    private final String wall_price;
    private final String wall_size;

    /**
     * All five parameters are Strings, so passing them in another order still compiles but mixes
     * up the fields. The order is path, category, thumbnail, price, size.
     */
    public WallListSingle(String wall_path, String wall_category, String wall_thum, String wall_price, String wall_size) {
        this.wall_path = wall_path;
        this.wall_category = wall_category;
        this.wall_thum = wall_thum;
        this.wall_price = wall_price;
        this.wall_size = wall_size;
    }

    public String getWall_path() {
        return wall_path;
    }

    public String getWall_category() {
        return wall_category;
    }

    public String getWall_thum() {
        return wall_thum;
    }

    public String getWall_price() {
        return wall_price;
    }

    public String getWall_size() {
        return wall_size;
    }
}
