package infodata;

import com.baidu.mobads.sdk.api.IBasicCPUData;

/**
 * One row of the news feed: the content item and the row type that picks its binder (1 video, 2 three
 * images, 3 right image, 4 large image, 11 ad with icon, 12 ad with large image, any other text only).
 */
public class InfoFlowItem {
    private final IBasicCPUData data;
    private final int type;
    private boolean clicked;

    public InfoFlowItem(IBasicCPUData data, int type) {
        this.data = data;
        this.type = type;
    }

    public IBasicCPUData getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    /** Set once the user has opened the item, so that its title shows as read. */
    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
