package item;

/**
 * One row of the permission list: its adapter type, the code the detail page is opened with, and
 * the row's data.
 */
public class PermissionListItem {
    public final int type;
    public final String code;
    public final Object data;

    public PermissionListItem(int type, String code, Object data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }
}
