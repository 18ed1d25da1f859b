// Stand-in for the app's string table: decode() hands back its argument unchanged; the hidden
// strings stay hidden.
package unnamed;

public final class StringTable {
    private StringTable() {
    }

    public static String decode(String s) {
        return s;
    }
}
