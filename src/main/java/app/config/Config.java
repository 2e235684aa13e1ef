/*
 * Holds shared layout numbers and fixed texts as static fields that other classes read directly;
 * it has no methods. Every position is in the fixed 1280x752 base, which ScreenMetrics' scale
 * factors map to the real screen, so no value here is in pixels. The seven dialog texts are the
 * only non-final fields and hold null until assigned. The final arrays are shared by every reader,
 * so their elements must be treated as read-only.
 */
package app.config;

/**
 * Layout in the 1280x752 base coordinates ({x, y} origins, {0, 0, width, height} bounds,
 * {x, y, width, height} areas) and the texts; the dialog texts are read from the resources.
 */
public final class Config {
    /**
     * Title of the name dialog that MainActivity opens on message 7.
     */
    public static String titleText;
    public static String messageText;
    public static String confirmText;
    public static String cancelText;
    /**
     * Retry and exit label the two buttons of the uncancellable dialog for message 10.
     */
    public static String retryText;
    public static String exitText;
    public static String footerText;

    // the lobby
    public static final int[] titleOrigin = {40, 40};
    /**
     * Bounds are relative to the origin, so the name button spans x 700 to 960 and y 30 to 130.
     */
    public static final int[] nameOrigin = {700, 30};
    public static final int[] nameBounds = {0, 0, 260, 100};
    public static final int[] colourOrigin = {990, 30};
    public static final int[] colourBounds = {0, 0, 230, 100};
    public static final int[] hostOrigin = {990, 160};
    public static final int[] hostBounds = {0, 0, 260, 100};
    /**
     * Refresh and history sit side by side, at x 990 to 1110 and 1130 to 1250, with a gap of 20
     * between them.
     */
    public static final int[] refreshOrigin = {990, 300};
    public static final int[] refreshBounds = {0, 0, 120, 100};
    public static final int[] historyOrigin = {1130, 300};
    public static final int[] historyBounds = {0, 0, 120, 100};
    public static final int[] hintOrigin = {990, 440};
    public static final int[] hintBounds = {0, 0, 120, 100};
    public static final int[] settingsOrigin = {1130, 440};
    public static final int[] settingsBounds = {0, 0, 120, 100};
    public static final int[] historyLabelOrigin = {990, 600};
    public static final int[] listArea = {40, 160, 900, 560};
    /**
     * The list area's centre: 40 + 900/2 = 490 and 160 + 560/2 = 440.
     */
    public static final int[] emptyPosition = {490, 440};
    public static final String emptyMessage = "No rooms found";
    // the words on the buttons
    public static final String nameText = "Name";
    public static final String hostText = "Host";
    public static final String refreshText = "Find";
    public static final String historyText = "History";
    public static final String hintText = "Help";
    public static final String settingsText = "Wi-Fi";
    public static final String sendText = "Send";

    // a room
    public static final int[] SEND_BUTTON_RESOURCE = {560, 80};
    public static final int[] LANDSCAPE_SEND_BOUNDS = {0, 0, 120, 120};
    public static final int[] PORTRAIT_SEND_BOUNDS = {0, 0, 120, 120};
    /**
     * In each array the first pair is half the second, which is the screen's centre, and the
     * portrait array swaps each pair.
     */
    public static final int[] LANDSCAPE_HEADER_BOUNDS = {640, 376, 1280, 752};
    public static final int[] PORTRAIT_HEADER_BOUNDS = {376, 640, 752, 1280};
    public static final int LANDSCAPE_LIST_FRAME = 1;
    public static final int PORTRAIT_LIST_FRAME = 1;
    public static final int[] LANDSCAPE_LIST_RESOURCE = {20, 220, 1200, 520};
    public static final int[] PORTRAIT_LIST_RESOURCE = {10, 220, 700, 1040};
    /**
     * The scroll bar sits just right of the list: the list ends at 1220 and the bar runs from 1225
     * to 1275; in portrait the list ends at 710 and the bar runs from 715 to 750, inside the 752
     * width.
     */
    public static final int[] LANDSCAPE_SCROLL_RESOURCE = {1225, 0};
    public static final int[] LANDSCAPE_SCROLL_BOUNDS = {0, 0, 50, 752};
    public static final int[] PORTRAIT_SCROLL_RESOURCE = {715, 0};
    public static final int[] PORTRAIT_SCROLL_BOUNDS = {0, 0, 35, 1280};
    // bubbles' offset from the list's left, and the space above the first
    public static final int[] listOffsets = {10, 10};
    public static final String WELCOME_PREFIX = "Welcome to ";
    public static final String WELCOME_SUFFIX = "'s room";
    public static final String SYSTEM_NAME = "Wi-Fi Chat";
    public static final int SYSTEM_COLOUR = 0xFF9E9E9E;

    // the header over a room: text and orbit centre from its origin, orbit radius, the orbit's paints
    public static final String closedText = "The room is closed";
    public static final String waitingText = "Waiting for the room";
    /**
     * The header text is drawn 100 above the header's origin.
     */
    public static final int[] textOffset = {0, -100};
    /**
     * The orbit centre is 60 below the origin, with a radius of 60.
     */
    public static final int[] orbitParams = {0, 60, 60};
    public static final int[] paintIds = {15, 16, 17, 18, 19, 20, 21, 22};
}
