package javax.microedition.lcdui;

/**
 * A MIDP command. MIDlet lists the current Displayable's commands in the options menu, in the
 * order they were added (type and priority play no part there), and keeps the menu item's id
 * in androidItemId (-1 until it has one).
 */
public class Command {
    private final String mLabel;

    public int androidItemId = -1;

    public Command(String label, int commandType, int priority) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
